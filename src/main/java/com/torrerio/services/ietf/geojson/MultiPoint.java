/*
 * A GeoJSON MultiPoint geometry, parameterized by itself and by double[][].
 */
package com.torrerio.services.ietf.geojson;

public class MultiPoint extends Geometry<MultiPoint, double[][]> {
    public MultiPoint() {
        this.type = Type.MultiPoint;
    }
}
