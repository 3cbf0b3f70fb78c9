/*
 * A GeoJSON MultiPolygon geometry, parameterized by itself and by double[][][][].
 */
package com.torrerio.services.ietf.geojson;

public class MultiPolygon extends Geometry<MultiPolygon, double[][][][]> {
    public MultiPolygon() {
        this.type = Type.MultiPolygon;
    }
}
