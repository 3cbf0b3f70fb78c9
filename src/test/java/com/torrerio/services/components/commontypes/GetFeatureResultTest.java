/*
 * Checks that a feature result's totalCount defaults to the size of its list, is zero for a null
 * list, and can be overridden by the fluent totalCount setter.
 */
package com.torrerio.services.components.commontypes;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class GetFeatureResultTest {
    @Test
    public void totalCountFollowsTheFeatureList() {
        assertEquals(2, new GetFeatureResult(Arrays.asList(new Feature(), new Feature())).totalCount);
        assertEquals(0, new GetFeatureResult((java.util.List<Feature>) null).totalCount);
        assertEquals(7, new GetFeatureResult(Arrays.asList(new Feature())).totalCount(7).totalCount);
    }
}
