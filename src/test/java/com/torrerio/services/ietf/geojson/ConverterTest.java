/*
 * Tests conversion in both directions between GeoJSON objects and the model Feature, Geometry and
 * QueryResult types. A model geometry keeps all its vertices in one flat points array, with a
 * parts array of per-part counts, so the tests build geometries with geo and compare parts and
 * points. GeoJSON multi-geometries map onto several parts. The tests also fix the null, empty and
 * default-id rules, and which inputs raise IllegalArgumentException and which raise
 * IllegalStateException.
 */
package com.torrerio.services.ietf.geojson;

import static org.junit.Assert.*;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

public class ConverterTest {
    private final Converter converter = new Converter();

    /**
     * Pairs the flat values into points, so 1, 2, 3, 4 gives (1,2) and (3,4); a trailing odd value
     * is dropped.
     */
    private static Geometry geo(GeometryType type, int[] parts, double... xy) {
        Geometry g = new Geometry();
        g.type = type;
        g.parts = parts;
        g.points = new Point2D[xy.length / 2];
        for (int i = 0; i < g.points.length; i++) {
            g.points[i] = new Point2D(xy[2 * i], xy[2 * i + 1]);
        }
        return g;
    }

    private static com.torrerio.services.components.commontypes.Feature feature(int id, String name) {
        var f = new com.torrerio.services.components.commontypes.Feature();
        f.setID(id);
        f.fieldNames = new String[]{"name"};
        f.fieldValues = new String[]{name};
        return f;
    }

    @Test
    public void roundTripKeepsIdPropertiesAndMultiPolygon() {
        // Two polygons, each with one four-point ring, so the model geometry gets parts 4 and 4
        // and eight points.
        double[][][][] rings = {{{{0, 0}, {1, 0}, {1, 1}, {0, 0}}}, {{{5, 5}, {6, 5}, {6, 6}, {5, 5}}}};
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("name", "a");
        props.put("n", 3);
        // A null property value comes through as the text "null", not as a missing field.
        props.put("z", null);
        Feature in = new Feature().id("7").properties(props).geometry(new MultiPolygon().coordinates(rings));
        var model = converter.toIserverFeature(in);
        // The string id is parsed to an integer; field names follow the map's insertion order,
        // which is why a LinkedHashMap is used.
        assertEquals(7, model.getID());
        assertArrayEquals(new String[]{"name", "n", "z"}, model.fieldNames);
        assertArrayEquals(new String[]{"a", "3", "null"}, model.fieldValues);
        assertEquals(GeometryType.REGION, model.geometry.type);
        assertArrayEquals(new int[]{4, 4}, model.geometry.parts);
        // Points 4 to 7 belong to the second polygon, so index 5 is its second vertex, (6, 5).
        assertEquals(new Point2D(6, 5), model.geometry.points[5]);
        Feature out = converter.fromiServerFeature(model);
        assertEquals("7", out.id);
        // Values are stored as text, so the number 3 comes back as the string "3"; the rings come
        // back unchanged because each polygon has only one ring.
        assertEquals("3", out.properties.get("n"));
                assertTrue(Arrays.deepEquals(rings, ((MultiPolygon) out.geometry).coordinates));
    }

    private void check(Object geoJson, GeometryType type, int[] parts, double... xy) {
        Geometry g = converter.toIserverGeometry((com.torrerio.services.ietf.geojson.Geometry<?, ?>) geoJson);
        assertEquals(type, g.type);
        assertArrayEquals(parts, g.parts);
        assertArrayEquals(geo(type, parts, xy).points, g.points);
    }

    @Test
    public void toIserverGeometryMapsEachTypeToPartsAndPoints() {
        // The third coordinate is dropped, so only x and y reach the model point.
        check(new Point().coordinates(new double[]{1, 2, 9}), GeometryType.POINT, new int[]{1}, 1, 2);
        // Each point of a MultiPoint becomes its own one-point part.
        check(new MultiPoint().coordinates(new double[][]{{1, 2}, {3, 4}, {5, 6}}), GeometryType.POINT, new int[]{1, 1, 1}, 1, 2, 3, 4, 5, 6);
        check(new LineString().coordinates(new double[][]{{0, 0}, {1, 1}, {2, 0}}), GeometryType.LINE, new int[]{3}, 0, 0, 1, 1, 2, 0);
        double[][] ring = {{0, 0}, {4, 0}, {0, 4}, {0, 0}};
        double[][] line = {{1, 1}, {2, 1}};
        // One part is made per line, in order, and a two-point ring is accepted as a part as it
        // stands.
        check(new MultiLineString().coordinates(new double[][][]{line, ring}), GeometryType.LINE, new int[]{2, 4}, 1, 1, 2, 1, 0, 0, 4, 0, 0, 4, 0, 0);
        check(new Polygon().coordinates(new double[][][]{ring, line}), GeometryType.REGION, new int[]{4, 2}, 0, 0, 4, 0, 0, 4, 0, 0, 1, 1, 2, 1);
        // The rings of all polygons are flattened into one parts list, here 2 and 4 from the first
        // polygon and 2 from the second, so the parts alone do not show which polygon a ring came
        // from.
        check(new MultiPolygon().coordinates(new double[][][][]{{line, ring}, {line}}), GeometryType.REGION, new int[]{2, 4, 2},
                1, 1, 2, 1, 0, 0, 4, 0, 0, 4, 0, 0, 1, 1, 2, 1);
        assertNull(converter.toIserverGeometry(null));
    }

    @Test
    public void toIserverRefusesGeometryCollectionAndKeepsDefaultIdForNonNumericId() {
        // Conversion follows the type field, not the Java class, so a Point marked as
        // GeometryCollection is refused.
        Point collection = new Point();
        collection.type = BaseObject.Type.GeometryCollection;
        try {
            converter.toIserverGeometry(collection);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        var f = converter.toIserverFeature(new Feature().id("abc"));
        // Ids that are not whole numbers, such as abc or 1.5, leave the model's default id of -1.
        assertEquals(-1, f.getID());
        assertEquals(-1, converter.toIserverFeature(new Feature().id("1.5")).getID());
        assertNull(f.fieldNames);
        assertNull(f.geometry);
        assertNull(converter.toIserverFeature(null));
    }

    @Test
    public void fromIserverObjectDispatchesOnRuntimeType() {
        // A single-part line, so the reverse conversion gives a LineString rather than a
        // MultiLineString.
        var line = geo(GeometryType.LINE, new int[]{2}, 0, 0, 1, 1);
        Recordset r1 = new Recordset();
        r1.features = new com.torrerio.services.components.commontypes.Feature[]{feature(1, "a")};
        Recordset r2 = new Recordset();
        r2.features = new com.torrerio.services.components.commontypes.Feature[]{feature(2, "b"), feature(3, "c")};
        // Dispatch follows the runtime class: a feature, a geometry, arrays and lists of either,
        // and a query result.
        assertEquals("1", ((Feature) converter.fromIserverObject(r1.features[0])).id);
        assertTrue(converter.fromIserverObject(line) instanceof LineString);
        assertEquals("c", ((FeatureCollection) converter.fromIserverObject(r2.features)).features[1].properties.get("name"));
        assertTrue(((GeometryCollection) converter.fromIserverObject(new Geometry[]{line})).geometries[0] instanceof LineString);
        assertEquals("a", ((FeatureCollection) converter.fromIserverObject(Arrays.asList(r1.features))).features[0].properties.get("name"));
        assertEquals(1, ((GeometryCollection) converter.fromIserverObject(Arrays.asList(line))).geometries.length);
        assertNull(converter.fromIserverObject(Collections.emptyList()));
        QueryResult result = new QueryResult();
        result.recordsets = new Recordset[]{r1, r2};
        // The features of all recordsets are joined in order, 1 then 2 and 3, so index 1 holds id
        // 2.
        Feature[] features = ((FeatureCollection) converter.fromIserverObject(result)).features;
        assertEquals(3, features.length);
        assertEquals("2", features[1].id);
        // Anything else, including arrays and lists of unsupported elements, is refused with
        // IllegalArgumentException.
        for (Object unsupported : new Object[]{"x", new String[]{"x"}, Arrays.asList("x")}) {
            try {
                converter.fromIserverObject(unsupported);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void fromiServerGeometrySplitsPartsAndRejectsBadInput() {
        // Parts 2 and 1 take the first three points, and the fourth point, which no part covers,
        // is left out.
        Object g = converter.fromiServerGeometry(geo(GeometryType.LINE, new int[]{2, 1}, 0, 0, 1, 1, 2, 2, 3, 3));
        assertTrue(Arrays.deepEquals(new double[][][]{{{0, 0}, {1, 1}}, {{2, 2}}}, ((MultiLineString) g).coordinates));
        // Several region parts become a MultiPolygon with one single-ring polygon per part, not
        // one polygon with holes.
        g = converter.fromiServerGeometry(geo(GeometryType.REGION, new int[]{2, 2}, 0, 0, 1, 1, 2, 2, 3, 3));
        assertTrue(Arrays.deepEquals(new double[][][][]{{{{0, 0}, {1, 1}}}, {{{2, 2}, {3, 3}}}}, ((MultiPolygon) g).coordinates));
        // With no parts array, all the points form the single ring of one Polygon.
        g = converter.fromiServerGeometry(geo(GeometryType.REGION, null, 0, 0, 1, 0, 0, 0));
        assertTrue(Arrays.deepEquals(new double[][][]{{{0, 0}, {1, 0}, {0, 0}}}, ((Polygon) g).coordinates));
        // A point keeps only its first vertex, even when more vertices are present.
        g = converter.fromiServerGeometry(geo(GeometryType.POINT, new int[]{1}, 4, 5, 6, 7));
        assertArrayEquals(new double[]{4, 5}, ((Point) g).coordinates, 0);
        g = converter.fromiServerGeometry(converter.toIserverGeometry(new MultiPoint().coordinates(new double[][]{{4, 5}, {6, 7}})));
        assertTrue(Arrays.deepEquals(new double[][]{{4, 5}, {6, 7}}, ((MultiPoint) g).coordinates));
        // A geometry with no points or no type gives null instead of an error.
        assertNull(converter.fromiServerGeometry(geo(GeometryType.POINT, null)));
        assertNull(converter.fromiServerGeometry(geo(null, null, 1, 1)));
        for (GeometryType type : new GeometryType[]{GeometryType.LINE, GeometryType.REGION}) {
            try {
                // The parts claim four points but only three exist, so both LINE and REGION throw.
                converter.fromiServerGeometry(geo(type, new int[]{2, 2}, 0, 0, 1, 1, 2, 2));
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // A geometry type with no GeoJSON form throws IllegalStateException, unlike
            // unsupported objects, which throw IllegalArgumentException.
            converter.fromiServerGeometry(geo(GeometryType.TEXT, null, 1, 1));
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void fromiServerFeatureAndQueryResultHandleMissingData() {
        var f = feature(-1, "a");
        // Id -1 means no id, so the GeoJSON id is null.
        assertNull(converter.fromiServerFeature(f).id);
        f.fieldValues = null;
        assertNull(converter.fromiServerFeature(f).properties);
        f.fieldValues = new String[]{"a", "b"};
        try {
            // One name with two values is refused rather than truncated.
            converter.fromiServerFeature(f);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        QueryResult result = new QueryResult();
        result.recordsets = new Recordset[0];
        // No recordsets, or only empty ones, give null rather than an empty collection.
        assertNull(converter.fromiServerQueryResult(result));
        Recordset empty = new Recordset();
        empty.features = new com.torrerio.services.components.commontypes.Feature[0];
        result.recordsets = new Recordset[]{empty};
        assertNull(converter.fromiServerQueryResult(result));
    }
}
