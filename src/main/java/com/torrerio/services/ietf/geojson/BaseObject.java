/*
 * Holds the GeoJSON type tag shared by every geometry, feature and collection class.
 */
package com.torrerio.services.ietf.geojson;

/**
 * A GeoJSON object; each subclass's constructor sets its type.
 */
public abstract class BaseObject {
    /**
     * Public and mutable, so it can be reassigned after the constructor sets it.
     */
    public Type type;

    /**
     * The GeoJSON type names.
     */
    public enum Type {
        Point, MultiPoint, LineString, MultiLineString, Polygon, MultiPolygon, GeometryCollection, Feature,
        FeatureCollection
    }
}
