/*
 * A GeoJSON feature collection that holds an array of features.
 */
package com.torrerio.services.ietf.geojson;

public class FeatureCollection extends BaseObject {
    public Feature[] features;

    public FeatureCollection() {
        this.type = Type.FeatureCollection;
    }
}
