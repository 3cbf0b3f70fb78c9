/*
 * Tests Layer3D copying, equality and construction: a copy must be deep for sublayers and bounds
 * and still equal its source, changing any compared field must break equality, a null source is
 * refused, and equality requires the exact same class.
 */
package com.torrerio.services.components.commontypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class Layer3DTest {
    @Test
    public void copyEqualsItsSourceWithItsOwnBounds() {
        Layer3D layer = new Layer3D();
        layer.name = "buildings";
        layer.queryable = true;
        layer.type = LayerType.UGC;
        layer.layer3DType = Layer3DType.MODEL;
        layer.level = 12;
        layer.bounds = new Rectangle2D(0, 0, 10, 10);
        layer.subLayers = new LayerCollection();
        layer.subLayers.add(new Layer3D());
        layer.subLayers.get(0).name = "roofs";
        Layer3D copy = layer.copy();
        // Sublayers are copied as new objects rather than shared references, yet they keep their
        // values.
        assertNotSame(layer.subLayers.get(0), copy.subLayers.get(0));
        assertEquals("roofs", copy.subLayers.get(0).name);
        assertEquals(layer, copy);
        assertEquals(layer.hashCode(), copy.hashCode());
        assertNotSame(layer.bounds, copy.bounds);
        // Changing only the copy's bounds shows that bounds take part in equals and are not shared
        // with the source.
        copy.bounds.setRight(20);
        assertNotEquals(layer, copy);
        Layer3D other = layer.copy();
        other.queryable = false;
        assertNotEquals(layer, other);
        other = layer.copy();
        other.name = "terrain";
        assertNotEquals(layer, other);
        other = layer.copy();
        other.type = null;
        assertNotEquals(layer, other);
    }

    @Test
    public void nullSourceIsRefusedWithTheBundleMessage() {
        try {
            // The copy constructor must throw when given null rather than return an empty layer.
            new Layer3D(null);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(Layer3D.class.getName()));
        }
    }

    @Test
    public void subclassIsNeverEqual() {
        Layer3D layer = new Layer3D();
        // An anonymous subclass with the same default fields is still unequal, so equals compares
        // exact classes.
        assertNotEquals(layer, new Layer3D() {
        });
        assertNotEquals(layer, null);
    }
}
