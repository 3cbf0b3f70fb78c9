/*
 * A GeoJSON feature with a string id, any geometry and a property map. Each setter returns this,
 * so calls chain, for example new Feature().id("a").geometry(g).
 */
package com.torrerio.services.ietf.geojson;

import java.util.Map;

public class Feature extends BaseObject {
    public String id;
    public Geometry<?, ?> geometry;
    public Map<String, Object> properties;

    public Feature() {
        this.type = Type.Feature;
    }

    public Feature id(String id) {
        this.id = id;
        return this;
    }

    public Feature geometry(Geometry<?, ?> geometry) {
        this.geometry = geometry;
        return this;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show in the feature.
     */
    public Feature properties(Map<String, Object> properties) {
        this.properties = properties;
        return this;
    }
}
