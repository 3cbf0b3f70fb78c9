/*
 * A GeoJSON geometry collection that holds an array of mixed geometries.
 */
package com.torrerio.services.ietf.geojson;

public class GeometryCollection extends BaseObject {
    public Geometry<?, ?>[] geometries;

    public GeometryCollection() {
        this.type = Type.GeometryCollection;
    }
}
