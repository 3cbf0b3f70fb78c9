/*
 * A GeoJSON MultiLineString geometry, parameterized by itself and by double[][][].
 */
package com.torrerio.services.ietf.geojson;

public class MultiLineString extends Geometry<MultiLineString, double[][][]> {
    public MultiLineString() {
        this.type = Type.MultiLineString;
    }
}
