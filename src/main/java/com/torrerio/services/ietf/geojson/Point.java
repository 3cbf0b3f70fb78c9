/*
 * A GeoJSON Point geometry, parameterized by itself and by double[].
 */
package com.torrerio.services.ietf.geojson;

public class Point extends Geometry<Point, double[]> {
    public Point() {
        this.type = Type.Point;
    }
}
