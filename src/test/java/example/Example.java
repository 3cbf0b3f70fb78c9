/*
 * Runs three library jobs on input it builds itself and prints the results. It converts a GeoJSON
 * polygon to the library's geometry and back, reprojects a point from EPSG:4326 to EPSG:3857, and
 * gives the scale, bounds and path of one Web Mercator tile.
 */
package example;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.ietf.geojson.Polygon;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.TileTool;

import java.util.Arrays;

/**
 * Shows a few jobs of the library on input it builds itself.
 */
public class Example {
    public static void main(String[] args) {
        Converter converter = new Converter();
        // One ring of five positions, with the first repeated at the end to close it.
        Polygon polygon = new Polygon().coordinates(new double[][][] {
                { { 116.3, 39.9 }, { 116.5, 39.9 }, { 116.5, 40.1 }, { 116.3, 40.1 }, { 116.3, 39.9 } } });
        Geometry region = converter.toIserverGeometry(polygon);
        Rectangle2D extent = region.getBounds();
        System.out.printf("GeoJSON Polygon -> %s geometry, %d points, parts %s, bounds (%s, %s, %s, %s)%n",
                region.type, region.points.length, Arrays.toString(region.parts), extent.getLeft(),
                extent.getBottom(), extent.getRight(), extent.getTop());
        // The cast expects a polygon geometry to come back as a Polygon.
        Polygon back = (Polygon) converter.fromiServerGeometry(region);
        System.out.println("and back -> " + back.type + " " + Arrays.deepToString(back.coordinates));

        Point2D point = CoordinateConversionTool.convertPointByEpsg(4326, 3857, new Point2D(116.3, 39.9));
        System.out.printf("EPSG:4326 (116.3, 39.9) -> EPSG:3857 (%.3f, %.3f)%n", point.x, point.y);

        // the Web Mercator tile that holds that point at level 9, where 2^9 tiles of 256 pixels span the world
        double resolution = 2 * 20037508.342789244 / 256 / 512;
        // The resolution works out to 40075016.686 / 256 / 512 ≈ 305.748 m per pixel, which is the
        // level-0 value of about 156543.034 halved nine times.
        double scale = TileTool.resolutionToScale(resolution, 96, Unit.METER);
        // The origin is the top-left corner of the Web Mercator square. A 256-pixel tile spans 256
        // × 305.748 ≈ 78271.517 m, so 421 tile widths east of the origin come to about x =
        // 12914800.
        Rectangle2D bounds = TileTool.getBounds(421, 194, resolution, 256, 256,
                new Point2D(-20037508.342789244, 20037508.342789244));
        System.out.printf("tile 421/194 at level 9: scale 1:%.0f, bounds (%.3f, %.3f, %.3f, %.3f), path %s%n",
                1 / scale, bounds.getLeft(), bounds.getBottom(), bounds.getRight(), bounds.getTop(),
                TileTool.getTilePath("world map", 421, 194, scale, "png"));
    }
}
