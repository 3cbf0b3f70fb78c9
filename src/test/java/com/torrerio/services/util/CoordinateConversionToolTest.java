/*
 * Checks coordinate conversion between EPSG codes, PrjCoordSys descriptions, geometries,
 * rectangles and JTS geometries. It also covers extent lookups, projection parameter strings and
 * the axis swap for EPSG 4326. The projected helper builds a metre-based system on the WGS84
 * datum, so only the projection type and EPSG code vary between cases. Conversions that cannot run
 * give null or the input object back, while null or unsupported inputs to some methods throw.
 */
package com.torrerio.services.util;

import static org.junit.Assert.*;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Projection;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import org.junit.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

public class CoordinateConversionToolTest {
    /**
     * Half the Web Mercator world width in metres, pi times 6378137; both x and y extents of that
     * projection stop here.
     */
    private static final double MAX = 20037508.342789244;
    private static final PrjCoordSys WGS84 = PrjCoordSysConversionTool.getWGS1984();

    /**
     * Reuses WGS84's coordSystem so the datum is present; a null type leaves projection unset,
     * which some conversions treat as not convertible.
     */
    private static PrjCoordSys projected(int epsg, ProjectionType type) {
        PrjCoordSys p = new PrjCoordSys();
        p.type = PrjCoordSysType.PCS_USER_DEFINED;
        p.epsgCode = epsg;
        p.coordUnit = Unit.METER;
        p.coordSystem = WGS84.coordSystem;
        if (type != null) {
            p.projection = new Projection();
            p.projection.type = type;
        }
        return p;
    }

    private static void assertRect(Rectangle2D r, double delta, double... lbrt) {
        assertArrayEquals(lbrt, new double[]{r.getLeft(), r.getBottom(), r.getRight(), r.getTop()}, delta);
    }

    @Test
    public void convertPointByEpsgReprojectsToMercatorAndUtm() {
        Point2D p = CoordinateConversionTool.convertPointByEpsg(4326, 3857, new Point2D(120, 30));
        assertEquals(13358338.895192828, p.x, 1e-6);
        assertEquals(3503549.8435043753, p.y, 1e-6);
        // EPSG 32650 is UTM zone 50, whose central meridian is 117 degrees, so longitude 117 lands
        // exactly on the 500000 m false easting.
        p = CoordinateConversionTool.convertPointByEpsg(4326, 32650, new Point2D(117, 39));
        assertEquals(500000.0, p.x, 1e-3);
        assertEquals(4316776.583, p.y, 1e-3);
        p = CoordinateConversionTool.convertPointByEpsg(3857, 4326, new Point2D(13358338.895192828, 3503549.8435043753));
        assertEquals(120, p.x, 1e-9);
        assertEquals(30, p.y, 1e-9);
        // An unknown EPSG code on either side gives null instead of throwing.
        assertNull(CoordinateConversionTool.convertPointByEpsg(4326, 999999, new Point2D(1, 1)));
        assertNull(CoordinateConversionTool.convertPointByEpsg(0, 3857, new Point2D(1, 1)));
    }

    @Test
    public void convertGeometryClampsLatitudeAndSkipsUnconvertibleSystems() {
        Geometry g = new Geometry();
        g.type = GeometryType.LINE;
        g.parts = new int[]{2};
        // Latitude 89 is past the Mercator limit of about 85.05 degrees, so the converted y is
        // clamped to MAX instead of growing without bound.
        g.points = new Point2D[]{new Point2D(120, 30), new Point2D(0, 89)};
        PrjCoordSys mercator = projected(3857, ProjectionType.PRJ_SPHERE_MERCATOR);
        Geometry out = CoordinateConversionTool.convert(g, WGS84, mercator);
        assertEquals(GeometryType.LINE, out.type);
        // The parts array is carried over unchanged; only the points are reprojected.
        assertArrayEquals(new int[]{2}, out.parts);
        assertEquals(13358338.895192828, out.points[0].x, 1e-6);
        assertEquals(3503549.8435043753, out.points[0].y, 1e-6);
        assertEquals(0, out.points[1].x, 1e-6);
        assertEquals(MAX, out.points[1].y, 1e-3);
        PrjCoordSys noSystem = projected(3857, null);
        noSystem.coordSystem = null;
        PrjCoordSys nonEarth = projected(0, null);
        nonEarth.type = PrjCoordSysType.PCS_NON_EARTH;
        // The input object itself comes back when the target has no coordSystem, when the source
        // is non-earth, or when both sides are EPSG 3857.
        assertSame(g, CoordinateConversionTool.convert(g, WGS84, noSystem));
        assertSame(g, CoordinateConversionTool.convert(g, nonEarth, mercator));
        assertSame(g, CoordinateConversionTool.convert(g, mercator, projected(3857, null)));
        // A null Geometry gives null, while a null Rectangle2D below throws
        // IllegalArgumentException.
        assertNull(CoordinateConversionTool.convert((Geometry) null, WGS84, mercator));
    }

    @Test
    public void convertBoundsAndJtsGeometry() {
        PrjCoordSys mercator = projected(3857, ProjectionType.PRJ_SPHERE_MERCATOR);
        Rectangle2D r = CoordinateConversionTool.convert(new Rectangle2D(100, 20, 120, 30), WGS84, mercator);
        assertRect(r, 1e-6, 11131949.079327358, 2273030.926987689, 13358338.895192828, 3503549.8435043753);
        // The inverse of the full Mercator square gives latitude 85.0511..., the limit where
        // Mercator y reaches MAX.
        r = CoordinateConversionTool.convert(new Rectangle2D(-MAX, 0, MAX, MAX), mercator, WGS84);
        assertRect(r, 1e-9, -180, 0, 180, 85.05112877980659);
        try {
            CoordinateConversionTool.convert((Rectangle2D) null, WGS84, mercator);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        org.locationtech.jts.geom.Geometry point = new GeometryFactory().createPoint(new Coordinate(120, 30));
        org.locationtech.jts.geom.Geometry moved = CoordinateConversionTool.convert(point, WGS84, mercator);
        assertEquals(13358338.895192828, moved.getCoordinate().x, 1e-6);
        assertEquals(3503549.8435043753, moved.getCoordinate().y, 1e-6);
        // The JTS conversion returns a new geometry and leaves the source point at its old
        // coordinate.
        assertEquals(120, point.getCoordinate().x, 0);
        assertSame(point, CoordinateConversionTool.convert(point, null, mercator));
    }

    @Test
    public void getIndexBoundsSquaresTheExtent() {
        // Index bounds are squared on the larger side while the top stays put. WGS84 is 360 wide
        // and 180 tall, so the bottom moves to 90 - 360 = -270. Mercator is already square.
        assertRect(CoordinateConversionTool.getIndexBounds(WGS84), 0, -180, -270, 180, 90);
        assertRect(CoordinateConversionTool.getIndexBounds(projected(3857, ProjectionType.PRJ_MERCATOR)), 0, -MAX, -MAX, MAX, MAX);
        try {
            // A projected system with no projection set cannot give index bounds and throws
            // UnsupportedOperationException.
            CoordinateConversionTool.getIndexBounds(projected(3857, null));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void coordinateSystemFacts() {
        assertRect(CoordinateConversionTool.getEnvelope(4326), 0, -180, -90, 180, 90);
        // EPSG 900913 gives the same square extent as 3857.
        assertRect(CoordinateConversionTool.getEnvelope(900913), 0, -MAX, -MAX, MAX, MAX);
        // EPSG 4490 has a regional extent, checked to within 0.01 degrees.
        assertRect(CoordinateConversionTool.getEnvelope(4490), 0.01, 73.62, 16.7, 134.77, 53.56);
        assertNull(CoordinateConversionTool.getEnvelope(999999));
        assertEquals("+proj=merc +a=6378137 +b=6378137 +lat_ts=0 +lon_0=0 +x_0=0 +y_0=0 +k=1 +units=m +nadgrids=@null +wktext +no_defs",
                CoordinateConversionTool.getPrjParameterByEpsg(3857));
        // An unknown code gives an empty string, not null.
        assertEquals("", CoordinateConversionTool.getPrjParameterByEpsg(1));
        Point2D p = new Point2D(1, 2);
        // Only the URN form of EPSG 4326 swaps x and y in place; a point in another system is left
        // as it is.
        CoordinateConversionTool.rectifyPointIfEPSG4326(p, "urn:ogc:def:crs:EPSG::4326");
        assertEquals(new Point2D(2, 1), p);
        CoordinateConversionTool.rectifyPointIfEPSG4326(p, "EPSG:3857");
        assertEquals(new Point2D(2, 1), p);
    }
}
