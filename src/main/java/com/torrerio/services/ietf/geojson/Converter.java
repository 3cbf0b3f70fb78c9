/*
 * Converts GeoJSON objects to the commontypes Feature/Geometry model and back. The toIserver path
 * copies a GeoJSON feature's numeric id, properties and geometry, flattening nested coordinate
 * arrays into one points array plus a parts array holding each line's or ring's point count. The
 * reverse path enters through fromIserverObject, which dispatches on the runtime type (single
 * feature or geometry, arrays, collections, query results), and rebuilds geometries by walking
 * parts as consecutive slices of points. The class holds no fields, so its methods can be called
 * in any order.
 */
package com.torrerio.services.ietf.geojson;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class Converter {
    public com.torrerio.services.components.commontypes.Feature toIserverFeature(Feature geoJsonFeature) {
        if (geoJsonFeature == null) {
            return null;
        }
        com.torrerio.services.components.commontypes.Feature feature = new com.torrerio.services.components.commontypes.Feature();

        // Only an id that parses as an int becomes the feature ID; any other id, including null,
        // decimals such as "1.5" and values past the int range, leaves the default ID.
        if (NumberUtils.isParsable(geoJsonFeature.id)) {
            feature.setID(NumberUtils.toInt(geoJsonFeature.id, feature.getID()));
        }

        // Without properties, fieldNames and fieldValues stay as the new Feature leaves them.
        if (geoJsonFeature.properties != null) {
            //region 设置FieldNames
            feature.fieldNames = geoJsonFeature.properties.keySet().toArray(new String[0]);
            //endregion

            //region 设置FieldValues
            Collection<Object> values = geoJsonFeature.properties.values();
            // Names and values come from the same unmodified map, so they iterate in the same
            // order and fieldValues[i] belongs to fieldNames[i].
            feature.fieldValues = new String[values.size()];
            int i = 0;
            for (Object v : values) {
                // Strings are kept as they are; any other value is serialized with fastjson, so
                // the number 5 becomes "5" and a map {"a":1} becomes the text {"a":1}.
                if (v instanceof String) {
                    feature.fieldValues[i] = (String) v;
                } else {
                    feature.fieldValues[i] = JSON.toJSONString(v);
                }
                i++;
            }
            //endregion

            feature.fieldNames = geoJsonFeature.properties.keySet().toArray(new String[0]);
        }

        // A null GeoJSON geometry leaves feature.geometry null, because toIserverGeometry returns
        // null for it.
        feature.geometry = toIserverGeometry(geoJsonFeature.geometry);

        return feature;
    }

    public com.torrerio.services.components.commontypes.Geometry toIserverGeometry(
            Geometry<?, ?> geoJsonGeometry) {
        if (geoJsonGeometry == null) {
            return null;
        }
        // The cast in each branch relies on the object's class matching its type field; a mismatch
        // throws ClassCastException. Any type not listed reaches default and throws
        // IllegalArgumentException.
        switch (geoJsonGeometry.type) {
            case Point:
                return toIserverPoint((Point) geoJsonGeometry);
            case LineString:
                return toIserverLineString((LineString) geoJsonGeometry);
            case MultiLineString:
                return toIserverMultiLineString((MultiLineString) geoJsonGeometry);
            case Polygon:
                return toIserverPolygon((Polygon) geoJsonGeometry);
            case MultiPolygon:
                return toIserverMultiPolygon((MultiPolygon) geoJsonGeometry);
            case MultiPoint:
                return toIserverMultiPoint((MultiPoint) geoJsonGeometry);
            default:
                throw new IllegalArgumentException(StringUtils.join("Unsupported GeoJsonGeometryType '",
                        geoJsonGeometry.type.name(), "'."));
        }
    }

    private com.torrerio.services.components.commontypes.Geometry toIserverPoint(Point point) {
        com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
        geometry.type = GeometryType.POINT;
        geometry.points = new Point2D[]{new Point2D(point.coordinates[0], point.coordinates[1])};
        // A single point is one part of size 1.
        geometry.parts = new int[]{1};
        return geometry;
    }

    private com.torrerio.services.components.commontypes.Geometry toIserverMultiPoint(MultiPoint point) {
        com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
        // A MultiPoint also uses POINT, with each point as its own part of length 1, so three
        // points give parts {1,1,1}. fromiServerPoint reads more than one part back as a
        // MultiPoint, but a one-point MultiPoint gets parts {1} and comes back as a plain Point.
        geometry.type = GeometryType.POINT;
        geometry.points = new Point2D[point.coordinates.length];
        geometry.parts = new int[point.coordinates.length];
        for (int i = 0; i < point.coordinates.length; i++) {
            double[] coordinate = point.coordinates[i];
            geometry.points[i] = new Point2D(coordinate[0], coordinate[1]);
            geometry.parts[i] = 1;
        }
        return geometry;
    }

    private com.torrerio.services.components.commontypes.Geometry toIserverLineString(LineString lineString) {
        com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
        geometry.type = GeometryType.LINE;
        // The whole line is one part, so a line of 4 positions gives parts {4} and four points.
        geometry.parts = new int[]{lineString.coordinates.length};
        geometry.points = new Point2D[lineString.coordinates.length];
        for (int i = 0; i < lineString.coordinates.length; i++) {
            double[] coordinate = lineString.coordinates[i];
            geometry.points[i] = new Point2D(coordinate[0], coordinate[1]);
        }
        return geometry;
    }

    private com.torrerio.services.components.commontypes.Geometry toIserverMultiLineString(MultiLineString multiLineString) {
        com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
        geometry.type = GeometryType.LINE;
        // Each line string becomes its own part.
        setRings(geometry, multiLineString.coordinates);
        return geometry;
    }

    private com.torrerio.services.components.commontypes.Geometry toIserverPolygon(Polygon polygon) {
        com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
        geometry.type = GeometryType.REGION;
        // Every ring, outer and inner, becomes a separate part. fromiServerRegion turns more than
        // one part into a MultiPolygon, so a polygon with one hole comes back as two single-ring
        // polygons.
        setRings(geometry, polygon.coordinates);
        return geometry;
    }

    private com.torrerio.services.components.commontypes.Geometry toIserverMultiPolygon(MultiPolygon polygon) {
        com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
        geometry.type = GeometryType.REGION;
        // Rings are flattened across all polygons, so polygon boundaries are not recorded. Two
        // polygons, the first with a 5-point outer ring and a 4-point hole and the second with a
        // 4-point ring, give parts {5,4,4} and 13 points.
        List<Integer> partsList = Lists.newArrayList();
        List<Point2D> pointList = Lists.newArrayList();
        for (double[][][] coordinates : polygon.coordinates) {
            for (double[][] coordinate : coordinates) {
                partsList.add(coordinate.length);
                for (double[] pointPosition : coordinate) {
                    pointList.add(new Point2D(pointPosition[0], pointPosition[1]));
                }
            }
        }
        // With no rings, points and parts stay unset on the new Geometry; setRings, by contrast,
        // always assigns arrays, possibly empty.
        if (pointList.size() != 0) {
            geometry.points = new Point2D[pointList.size()];
            pointList.toArray(geometry.points);
        }
        if (partsList.size() != 0) {
            geometry.parts = new int[partsList.size()];
            for (int i = 0; i < partsList.size(); i++) {
                geometry.parts[i] = partsList.get(i);
            }
        }

        return geometry;
    }

    /**
     * Used for both MultiLineString and Polygon. parts[i] is the length of the i-th coordinate
     * list, and points concatenates all lists in order, so {{a,b,c},{d,e}} gives parts {3,2} and
     * points a through e. Only the first two values of each position are read, so any third value
     * is dropped.
     */
    private void setRings(com.torrerio.services.components.commontypes.Geometry geometry, double[][][] multiLineStringCoordinates) {
        geometry.parts = new int[multiLineStringCoordinates.length];
        List<Point2D> pot2Ds = Lists.newArrayList();
        for (int i = 0; i < multiLineStringCoordinates.length; i++) {
            double[][] coordinate = multiLineStringCoordinates[i];
            geometry.parts[i] = coordinate.length;
            for (int j = 0; j < coordinate.length; j++) {
                double[] pointPosition = coordinate[j];
                pot2Ds.add(new Point2D(pointPosition[0], pointPosition[1]));
            }
        }
        geometry.points = pot2Ds.toArray(new Point2D[0]);
    }

    /**
     * Features and geometries are checked first, then arrays, collections and QueryResult. A null
     * argument fails at getClass with NullPointerException.
     */
    public Object fromIserverObject(Object iServerObject) {
        if (iServerObject instanceof com.torrerio.services.components.commontypes.Feature) {
            return fromiServerFeature((com.torrerio.services.components.commontypes.Feature) iServerObject);
        } else if (iServerObject instanceof com.torrerio.services.components.commontypes.Geometry) {
            return fromiServerGeometry((com.torrerio.services.components.commontypes.Geometry) iServerObject);
        } else {
            Class<?> clazz = iServerObject.getClass();
            if (iServerObject.getClass().isArray()) {
                // Only arrays whose component type is exactly Feature or Geometry match; an array
                // declared with a subclass as its component type falls through to the exception.
                if (clazz.getComponentType().equals(com.torrerio.services.components.commontypes.Feature.class)) {
                    return fromiServerFeatures((com.torrerio.services.components.commontypes.Feature[]) iServerObject);
                } else if (clazz.getComponentType().equals(com.torrerio.services.components.commontypes.Geometry.class)) {
                    return fromiServerGeometrys((com.torrerio.services.components.commontypes.Geometry[]) iServerObject);
                } else {
                    throwUnsupportedClass(clazz);
                }
            } else if (iServerObject instanceof Collection) {
                Collection<?> collection = (Collection<?>) iServerObject;
                // An empty collection gives null, since its element type cannot be seen.
                if (collection.size() == 0) {
                    return null;
                }
                // Only the first element decides the conversion. A null first element is
                // unsupported, and a later element of another type makes toArray in the collection
                // overload throw ArrayStoreException.
                Object firstObj = collection.iterator().next();
                if (firstObj instanceof com.torrerio.services.components.commontypes.Feature) {
                    return fromiServerFeatures((Collection<com.torrerio.services.components.commontypes.Feature>) iServerObject);
                } else if (firstObj instanceof com.torrerio.services.components.commontypes.Geometry) {
                    return fromiServerGeometrys((Collection<com.torrerio.services.components.commontypes.Geometry>) iServerObject);
                } else {
                    throwUnsupportedClass(clazz);
                }
            } else if (iServerObject instanceof QueryResult) {
                return fromiServerQueryResult((QueryResult) iServerObject);
            } else {
                throwUnsupportedClass(clazz);
            }
        }
        // Reached only after throwUnsupportedClass, which always throws, so no value is actually
        // returned from here.
        return null;
    }

    private void throwUnsupportedClass(Class<?> clazz) {
        throw new IllegalArgumentException("class " + clazz + " is not supported by GeoJsonConverter");
    }

    public FeatureCollection fromiServerFeatures(com.torrerio.services.components.commontypes.Feature[] iServerFeatures) {
        if (iServerFeatures == null) {
            return null;
        }
        FeatureCollection geoJsonFeatureCollection = new FeatureCollection();
        // Null entries stay null in features, because fromiServerFeature returns null for them.
        geoJsonFeatureCollection.features = new Feature[iServerFeatures.length];
        for (int i = 0; i < iServerFeatures.length; i++) {
            geoJsonFeatureCollection.features[i] = fromiServerFeature(iServerFeatures[i]);
        }
        return geoJsonFeatureCollection;
    }

    public FeatureCollection fromiServerFeatures(Collection<com.torrerio.services.components.commontypes.Feature> iServerFeatures) {
        if (iServerFeatures == null) {
            return null;
        }
        // Copies into an array of the collection's size and delegates, so both overloads give the
        // same result for the same elements.
        com.torrerio.services.components.commontypes.Feature[] features = new com.torrerio.services.components.commontypes.Feature[iServerFeatures.size()];
        iServerFeatures.toArray(features);
        return fromiServerFeatures(features);
    }

    public Feature fromiServerFeature(com.torrerio.services.components.commontypes.Feature iServerFeature) {
        if (iServerFeature == null) {
            return null;
        }
        // An ID of -1 becomes a null GeoJSON id; any other int, including 0, is written as its
        // decimal string.
        String id = iServerFeature.getID() == -1 ? null : String.valueOf(iServerFeature.getID());

        return new Feature().id(id).geometry(fromiServerGeometry(iServerFeature.geometry)).properties(toProperties(iServerFeature));
    }

    public FeatureCollection fromiServerQueryResult(QueryResult iServerQueryResult) {
        // A result with no recordsets, or whose recordsets hold no features at all, gives null
        // rather than an empty collection.
        if (iServerQueryResult == null || iServerQueryResult.recordsets.length == 0) {
            return null;
        }
        Recordset[] recordsetArray = iServerQueryResult.recordsets;

        FeatureCollection geoJsonFeatureCollection = new FeatureCollection();
        // The first pass sums feature counts so the array is sized once, and the second fills it
        // in recordset order. Recordsets of 2 and 3 features give 5 entries, 0-1 from the first
        // and 2-4 from the second.
        int featureCount = 0;
        for (int i = 0; i < recordsetArray.length; i++) {
            featureCount += recordsetArray[i].features.length;
        }
        if (featureCount == 0) {
            return null;
        }
        geoJsonFeatureCollection.features = new Feature[featureCount];

        int index = 0;
        for (int i = 0; i < recordsetArray.length; i++) {
            com.torrerio.services.components.commontypes.Feature[] iServerFeatureArray = recordsetArray[i].features;
            for (int j = 0; j < iServerFeatureArray.length; j++) {
                geoJsonFeatureCollection.features[index] = fromiServerFeature(iServerFeatureArray[j]);
                index++;
            }
        }
        return geoJsonFeatureCollection;
    }

    public GeometryCollection fromiServerGeometrys(Collection<com.torrerio.services.components.commontypes.Geometry> iServerGeometries) {
        if (iServerGeometries == null) {
            return null;
        }
        com.torrerio.services.components.commontypes.Geometry[] iServerGeometryArray = new com.torrerio.services.components.commontypes.Geometry[iServerGeometries.size()];
        iServerGeometries.toArray(iServerGeometryArray);
        return fromiServerGeometrys(iServerGeometryArray);
    }

    public GeometryCollection fromiServerGeometrys(com.torrerio.services.components.commontypes.Geometry[] iServerGeometries) {
        if (iServerGeometries == null) {
            return null;
        }
        GeometryCollection geoJsonFeatureCollection = new GeometryCollection();
        // Null entries stay null in geometries.
        geoJsonFeatureCollection.geometries = new Geometry[iServerGeometries.length];
        for (int i = 0; i < iServerGeometries.length; i++) {
            geoJsonFeatureCollection.geometries[i] = fromiServerGeometry(iServerGeometries[i]);
        }
        return geoJsonFeatureCollection;
    }

    public Geometry<?, ?> fromiServerGeometry(com.torrerio.services.components.commontypes.Geometry iServerGeometry) {
        // A missing type gives null, while an unhandled type throws IllegalStateException, not the
        // IllegalArgumentException that toIserverGeometry uses.
        if (iServerGeometry == null || iServerGeometry.type == null) {
            return null;
        }
        if (GeometryType.POINT.equals(iServerGeometry.type)) {
            return fromiServerPoint(iServerGeometry);
        } else if (GeometryType.LINE.equals(iServerGeometry.type)) {
            return fromiServerLine(iServerGeometry);
        } else if (GeometryType.REGION.equals(iServerGeometry.type)) {
            return fromiServerRegion(iServerGeometry);
        } else {
            throw new IllegalStateException(iServerGeometry.type + " is not supported to be converted to GeoJSON Geometry");
        }
    }

    private Map<String, Object> toProperties(com.torrerio.services.components.commontypes.Feature iServerFeature) {
        // If either array is missing, the result is null properties; arrays of differing length
        // throw with no message.
        if ((iServerFeature.fieldNames == null) || (iServerFeature.fieldValues == null)) {
            return null;
        }

        if (iServerFeature.fieldNames.length != iServerFeature.fieldValues.length) {
            throw new IllegalArgumentException();
        }

        // Values stay strings, so a number that toIserverFeature stored as "5" comes back as the
        // string "5". The HashMap does not keep field order, and a repeated field name keeps its
        // last value.
        Map<String, Object> map = Maps.newHashMap();
        for (int i = 0; i < iServerFeature.fieldNames.length; i++) {
            map.put(iServerFeature.fieldNames[i], iServerFeature.fieldValues[i]);
        }

        return map;
    }

    private Geometry<?, ?> fromiServerRegion(com.torrerio.services.components.commontypes.Geometry iServerGeometry) {
        Point2D[] iServerPointArray = iServerGeometry.points;
        if (iServerPointArray == null) {
            return null;
        }
        // Zero or one part, or null parts, gives one polygon of all points, ignoring the count in
        // parts: parts {4} with 6 points still yields a 6-point ring.
        if ((iServerGeometry.parts != null) && (iServerGeometry.parts.length > 1)) {
            return fromiServerMultiRegion(iServerGeometry);
        }
        double[][][] coordinates = toPolygonCoordinates(iServerPointArray, 0, iServerPointArray.length);
        return new Polygon().coordinates(coordinates);
    }

    private Geometry<?, ?> fromiServerMultiRegion(com.torrerio.services.components.commontypes.Geometry iServerGeometry) {
        Point2D[] iServerPointArray = iServerGeometry.points;
        int pointCount = iServerPointArray.length;
        int[] parts = iServerGeometry.parts;
        double[][][][] coordinates = new double[parts.length][][][];
        int pos = 0;
        for (int i = 0; i < parts.length; i++) {
            // Parts are consecutive slices, so parts {4,5} over 9 points give [0,4) and [4,9). A
            // total above the point count throws. A smaller total leaves the trailing points out.
            int newPos = pos + parts[i];
            if (newPos > pointCount) {
                throw new IllegalArgumentException("the point count of all parts is larger than the points length ");
            }
            // Each slice becomes its own polygon, because toPolygonCoordinates wraps it as a
            // single ring; holes are not reattached to an outer ring.
            coordinates[i] = toPolygonCoordinates(iServerPointArray, pos, newPos);
            pos = newPos;
        }
        return new MultiPolygon().coordinates(coordinates);
    }

    private double[][][] toPolygonCoordinates(Point2D[] iServerPointArray, int start, int end) {
        // The outer array has length 1, so the result is always a polygon with exactly one ring
        // holding the points of [start, end).
        double[][][] coordinate = new double[1][][];
        coordinate[0] = new double[end - start][];
        int index = start;
        for (int i = 0; i < (end - start); i++) {
            Point2D iServerPoint = iServerPointArray[index];
            coordinate[0][i] = new double[]{iServerPoint.x, iServerPoint.y};
            index++;
        }
        return coordinate;
    }

    private Geometry<?, ?> fromiServerLine(com.torrerio.services.components.commontypes.Geometry iServerGeometry) {
        Point2D[] iServerPointArray = iServerGeometry.points;
        if (iServerGeometry.points == null) {
            return null;
        }
        // The rule matches regions: more than one part gives a MultiLineString, otherwise one
        // LineString of all points.
        if ((iServerGeometry.parts != null) && (iServerGeometry.parts.length > 1)) {
            return fromiServerMultiLine(iServerGeometry);
        }
        double[][] coordinate = new double[iServerPointArray.length][];
        for (int i = 0; i < iServerPointArray.length; i++) {
            Point2D iServerPoint = iServerPointArray[i];
            coordinate[i] = new double[]{iServerPoint.x, iServerPoint.y};
        }
        return new LineString().coordinates(coordinate);
    }

    private Geometry<?, ?> fromiServerMultiLine(com.torrerio.services.components.commontypes.Geometry iServerGeometry) {
        Point2D[] iServerPointArray = iServerGeometry.points;
        int pointCount = iServerPointArray.length;
        int[] parts = iServerGeometry.parts;
        double[][][] coordinates = new double[parts.length][][];
        int pos = 0;
        for (int i = 0; i < parts.length; i++) {
            // Same slicing as fromiServerMultiRegion: parts {2,3} over 5 points give lines [0,2)
            // and [2,5).
            int newPos = pos + parts[i];
            if (newPos > pointCount) {
                throw new IllegalArgumentException("the point count of all parts is larger than the points length ");
            }
            coordinates[i] = toLineCoordinates(iServerPointArray, pos, newPos);
            pos = newPos;
        }
        return new MultiLineString().coordinates(coordinates);
    }

    private double[][] toLineCoordinates(Point2D[] iServerPointArray, int start, int end) {
        // Copies points [start, end) as [x, y] pairs. fromiServerPoint also uses it to list all
        // points of a MultiPoint.
        double[][] coordinate = new double[end - start][];
        for (int i = 0; i < (end - start); i++) {
            Point2D iServerPoint = iServerPointArray[start + i];
            coordinate[i] = new double[]{iServerPoint.x, iServerPoint.y};
        }
        return coordinate;
    }

    private Geometry<?, ?> fromiServerPoint(com.torrerio.services.components.commontypes.Geometry iServerGeometry) {
        // More than one part becomes a MultiPoint of every point; otherwise only the first point is
        // converted. An empty array gives null, while a null points array throws
        // NullPointerException.
        if ((iServerGeometry.parts != null) && (iServerGeometry.parts.length > 1)) {
            return new MultiPoint().coordinates(toLineCoordinates(iServerGeometry.points, 0, iServerGeometry.points.length));
        }
        Point2D iServerPoint = iServerGeometry.points.length > 0 ? iServerGeometry.points[0] : null;
        if (iServerPoint == null) {
            return null;
        }
        return new Point().coordinates(new double[]{iServerPoint.x, iServerPoint.y});
    }
}
