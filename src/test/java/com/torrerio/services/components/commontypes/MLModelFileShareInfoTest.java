/*
 * Tests MLModelFileShareInfo copies and equality: the copy constructor and copy() keep every
 * field, set the MLMODEL store type and hold their own model list, while a changed field or a
 * changed model list breaks equality.
 */
package com.torrerio.services.components.commontypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class MLModelFileShareInfoTest {
    /**
     * Fluent builder shared by the tests, so two calls with the same models give equal infos.
     */
    private static MLModelFileShareInfo info(MLModelDetailInfo... models) {
        return new MLModelFileShareInfo().name("models").url("file:///share").userName("admin")
                .mLmodels(Arrays.asList(models));
    }

    @Test
    public void copyAndSameFieldsAreEqual() {
        MLModelDetailInfo model = new MLModelDetailInfo();
        MLModelFileShareInfo info = info(model);
        MLModelFileShareInfo copy = info.copy();
        assertEquals(DataStoreType.MLMODEL, copy.datastoreType);
        assertEquals(info, copy);
        assertEquals(info.hashCode(), copy.hashCode());
        // The lists are equal but are different objects, so the copy does not share the caller's
        // list.
        assertNotSame(info.mlModelList, copy.mlModelList);
        assertEquals(info, info(model));
        assertEquals(info, new MLModelFileShareInfo(info));
    }

    @Test
    public void differentFieldsOrModelsAreNotEqual() {
        MLModelDetailInfo model = new MLModelDetailInfo();
        assertNotEquals(info(model), info(model).url("file:///other"));
        // A separate default model instance is enough to make the infos unequal.
        assertNotEquals(info(model), info(new MLModelDetailInfo()));
        assertNotEquals(info(model), info(model).mLmodels(Collections.<MLModelDetailInfo>emptyList()));
        assertNotEquals(info(model), "models");
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullSourceIsRefused() {
        new MLModelFileShareInfo(null);
    }
}
