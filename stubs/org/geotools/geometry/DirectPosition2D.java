// Stand-in for GeoTools' DirectPosition2D: only the constructors this project calls, on Apache SIS' one.
package org.geotools.geometry;

/**
 * Unlike GeoTools' class, no constructor here takes a coordinate reference system.
 */
public class DirectPosition2D extends org.apache.sis.geometry.DirectPosition2D {
    public DirectPosition2D() {
    }

    public DirectPosition2D(double x, double y) {
        super(x, y);
    }
}
