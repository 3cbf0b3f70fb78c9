/*
 * A GeoJSON LineString geometry, parameterized by itself and by double[][].
 */
package com.torrerio.services.ietf.geojson;

public class LineString extends Geometry<LineString, double[][]> {
    public LineString() {
        this.type = Type.LineString;
    }
}
