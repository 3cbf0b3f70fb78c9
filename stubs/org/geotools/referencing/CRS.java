// Stand-in for GeoTools' CRS: only the members this project calls, handing on to Apache SIS.
package org.geotools.referencing;

import org.apache.sis.referencing.crs.AbstractCRS;
import org.apache.sis.referencing.cs.AxesConvention;
import org.opengis.geometry.Envelope;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.cs.AxisDirection;
import org.opengis.referencing.operation.MathTransform;

public final class CRS {
    public enum AxisOrder {
        EAST_NORTH,
        NORTH_EAST,
        INAPPLICABLE
    }

    private CRS() {
    }

    /** The CRS for an authority code such as "EPSG:4326", in the authority's axis order (latitude first there). */
    public static CoordinateReferenceSystem decode(String code) throws FactoryException {
        try {
            return org.apache.sis.referencing.CRS.forCode(code);
        } catch (org.opengis.util.FactoryException e) {
            throw new FactoryException(e.getMessage(), e);
        }
    }

    public static CoordinateReferenceSystem decode(String code, boolean longitudeFirst)
            throws NoSuchAuthorityCodeException, FactoryException {
        CoordinateReferenceSystem crs;
        try {
            crs = org.apache.sis.referencing.CRS.forCode(code);
        } catch (NoSuchAuthorityCodeException e) {
            throw e;
        } catch (org.opengis.util.FactoryException e) {
            throw new FactoryException(e.getMessage(), e);
        }
        return longitudeFirst ? AbstractCRS.castOrCopy(crs).forConvention(AxesConvention.RIGHT_HANDED) : crs;
    }

    public static CoordinateReferenceSystem parseWKT(String wkt) throws NoSuchAuthorityCodeException, FactoryException {
        try {
            return org.apache.sis.referencing.CRS.fromWKT(wkt);
        } catch (NoSuchAuthorityCodeException e) {
            throw e;
        } catch (org.opengis.util.FactoryException e) {
            throw new FactoryException(e.getMessage(), e);
        }
    }

    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target)
            throws FactoryException {
        // Because lenient is ignored, this strict form approximates where GeoTools would throw for
        // a missing datum shift.
        return findMathTransform(source, target, false);
    }

    /** SIS has no strict mode: without datum shift information it always falls back on an approximation. */
    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target,
            boolean lenient) throws FactoryException {
        try {
            return org.apache.sis.referencing.CRS.findOperation(source, target, null).getMathTransform();
        } catch (org.opengis.util.FactoryException e) {
            throw new FactoryException(e.getMessage(), e);
        }
    }

    public static AxisOrder getAxisOrder(CoordinateReferenceSystem crs) {
        AxisDirection direction = crs.getCoordinateSystem().getAxis(0).getDirection();
        if (direction == AxisDirection.NORTH || direction == AxisDirection.SOUTH) {
            return AxisOrder.NORTH_EAST;
        }
        if (direction == AxisDirection.EAST || direction == AxisDirection.WEST) {
            return AxisOrder.EAST_NORTH;
        }
        return AxisOrder.INAPPLICABLE;
    }

    public static Envelope getEnvelope(CoordinateReferenceSystem crs) {
        return org.apache.sis.referencing.CRS.getDomainOfValidity(crs);
    }

    /**
     * Does nothing here, whereas GeoTools clears the thread-local state its referencing code
     * keeps.
     */
    public static void cleanupThreadLocals() {
        // SIS keeps no thread-local state to clean up.
    }
}
