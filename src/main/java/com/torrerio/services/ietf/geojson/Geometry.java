/*
 * Base GeoJSON geometry: holds coordinates of type T; the chaining setter returns this cast to F.
 */
package com.torrerio.services.ietf.geojson;

public abstract class Geometry<F, T> extends BaseObject {
    public T coordinates;

    @SuppressWarnings("unchecked")
    public F coordinates(T coordinates) {
        this.coordinates = coordinates;
        return (F) this;
    }
}
