/*
 * A GeoJSON Polygon geometry, parameterized by itself and by double[][][].
 */
package com.torrerio.services.ietf.geojson;

public class Polygon extends Geometry<Polygon, double[][][]> {
    public Polygon() {
        this.type = Type.Polygon;
    }
}
