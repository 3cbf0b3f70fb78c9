/*
 * Checks the static tile helpers in TileTool. These convert between scale, resolution and DPI.
 * They turn map coordinates into tile indexes, levels and tile paths, and cut tile images out of a
 * larger rendered image. They also read and write image files, and fill in a request MapParameter
 * from a default one. Several helpers share state outside the call: getLevel clears a flag on its
 * argument, blank images are cached, and file helpers create directories.
 */
package com.torrerio.services.util;

import static com.torrerio.services.util.TileTool.*;
import static java.awt.image.BufferedImage.*;
import static org.junit.Assert.*;

import com.torrerio.services.components.commontypes.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TileToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a 256 x 256 pixel request, so resolution is the view width divided by 256.
     */
    private static MapParameter map(Rectangle2D view, double scale, Unit unit) {
        MapParameter p = new MapParameter();
        p.viewer = new Rectangle(0, 0, 256, 256);
        p.viewBounds = view;
        p.scale = scale;
        p.coordUnit = unit;
        return p;
    }

    private static void assertRect(double l, double b, double r, double t, Rectangle2D a) {
        assertArrayEquals(new double[] {l, b, r, t},
                new double[] {a.getLeft(), a.getBottom(), a.getRight(), a.getTop()}, 1e-9);
    }

    @Test
    public void convertsScaleResolutionAndDpiInEachUnitAndComparesDpi() {
        // At 96 DPI one pixel is 0.0254 / 96 m, so 1 m per pixel means scale 1 / 3779.527...
        double scale = resolutionToScale(1, 96, Unit.METER);
        assertEquals(1 / 3779.527559055118, scale, 1e-18);
        assertEquals(1, scaleToResolution(scale, 96, Unit.METER), 1e-12);
        assertEquals(96, getDpi(scale, 1, Unit.METER), 1e-9);
        // With resolution 1 m, DPI is 0.0254 / (scale * resolution) = 0.0254 * 3779.5 = 95.9993,
        // and the result is compared exactly, so it is kept to four decimals.
        assertEquals(95.9993, getDpiByScaleAndResolution(1 / 3779.5, 1, Unit.METER), 0);
        // One degree is taken as 2 * pi * 6378137 / 360 metres on the equator.
        assertEquals(111319.49079327357, getMeterPerMapUnit(Unit.DEGREE), 1e-9);
        assertEquals(1000, getMeterPerMapUnit(Unit.KILOMETER), 0);
        assertEquals(0.0254, getMeterPerMapUnit(Unit.INCH), 0);
        assertEquals(0.3048, getMeterPerMapUnit(Unit.FOOT), 0);
        assertEquals(95.9993, getDpiByScaleAndResolution(1 / 3779.5, 0.001, Unit.KILOMETER), 0);
        assertEquals(resolutionToScale(0.0254, 96, Unit.METER), resolutionToScale(1, 96, Unit.INCH), 1e-15);
        try {
            // MILE has no metre factor here and throws IllegalStateException.
            resolutionToScale(1, 96, Unit.MILE);
            fail();
        } catch (IllegalStateException expected) {
        }
        // Two DPI values count as equal within a small tolerance: 0.005 apart passes, 0.05 does
        // not.
        assertTrue(isDpiEqualsOrNot(96, 96.005));
        assertFalse(isDpiEqualsOrNot(96, 96.05));
    }

    @Test
    public void levelIsVisibleScaleIndexElseScaleDenominator() {
        MapParameter p = new MapParameter();
        p.visibleScales = new double[] {1e-3, 2e-4};
        p.visibleScalesEnabled = true;
        // A scale within tolerance of a visible scale gives its index, here 1.
        assertEquals(1, getLevel(p, 2e-4 + 1e-16));
        assertTrue(p.visibleScalesEnabled);
        // A scale not in the list gives 1 / scale, here 2000, and switches visibleScalesEnabled
        // off on the parameter. That is why the next call with an exact visible scale gets 5000
        // instead of index 1.
        assertEquals(2000, getLevel(p, 5e-4));
        assertFalse(p.visibleScalesEnabled);
        assertEquals(5000, getLevel(p, 2e-4));
        // A scale above 1 gives its whole part, so 2.7 gives level 2.
        assertEquals(2, getLevel(p, 2.7));
    }

    @Test
    public void tileIndexesRoundNearEdgesElseTruncateAndLocateTiles() {
        // 512.5 and 511.5 lie half a unit from the 512 boundary, so both the left and the right
        // index give -2; 300 is far from a boundary and still gives -2 on the left.
        assertEquals(-2, getLeft(0, 512.5, 1, 256));
        assertEquals(-2, getRight(0, 511.5, 1, 256));
        assertEquals(-2, getLeft(0, 300, 1, 256));
        assertEquals(1, getTop(1000, 700, 1, 256));
        assertEquals(2, getBottom(1000, 700, 1, 256));
        // Tile corners start at the origin: x = -180 + 2 * 256 = 332, and y goes down by rows, 90
        // - 3 * 128 = -294.
        assertEquals(new Point2D(332, -294), getPoint(2, 3, 256, 128, new Point2D(-180, 90)));
        // A 256-pixel tile at resolution 0.5 spans 128 units, so column 1 covers 128 to 256 and
        // row 1 covers -128 down to -256.
        assertRect(128, -256, 256, -128, getBounds(1, 1, 0.5, 256, 256, new Point2D(0, 0)));
    }

    @Test
    public void buildsTilePathsWithEncodedMapName() {
        // The map name is percent-encoded, including the slash, so it stays one path segment;
        // scale 2e-4 becomes the 5000 folder.
        assertEquals("my%20map%2F%E4%B8%AD/5000/3/4.png", getTilePath("my map/\u4e2d", 3, 4, 2e-4, "png"));
        // Scales above 1 go into an N-prefixed folder holding the whole part, so 2.7 gives N2 and
        // 3.9 below gives N3.
        assertEquals("m/N2/0/1.png", getTilePath("m", 0, 1, 2.7, "png"));
        // 1 / 5000.4 still gives the 5000 folder; the hash code goes last, after the column and
        // row.
        assertEquals("m/5000/1/2/77.jpg", getHashCodeTilePath("m", 1, 2, 1 / 5000.4, 77, "jpg"));
        assertEquals("m/N3/1/2/7.png", getHashCodeTilePath("m", 1, 2, 3.9, 7, "png"));
        // Encoding uses %20 for spaces, not '+', and escapes a literal '+' as %2B.
        assertEquals("a%2Bb%20c", encodeMapName("a+b c"));
    }

    @Test
    public void sortsDescendingInPlaceAndMainPrintsDpi() {
        double[] m = {3, 1, 2, 5};
        lower(m);
        assertArrayEquals(new double[] {5, 3, 2, 1}, m, 0);
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // main writes one DPI value, checked to four decimals.
        assertEquals("95.8923", out.toString().trim());
    }

    private static BufferedImage filled(int w, int type, int argb) {
        BufferedImage img = new BufferedImage(w, w, type);
        // Walks every pixel with one index: x % w is the column and x / w the row.
        for (int x = 0; x < w * w; x++) {
            img.setRGB(x % w, x / w, argb);
        }
        return img;
    }

    private static BufferedImage cut(double left, double top, BufferedImage all, int size, boolean supported,
            boolean transparent) {
        // The view is 256 units square with its top-left at (left, top); at resolution 1 with a
        // tile origin of (0, 0), each view unit is one pixel of the source image.
        MapParameter p = map(new Rectangle2D(left, top - 256, left + 256, top), 0, Unit.METER);
        return spiltImage(p, 1, size, size, all, supported, transparent, new Point2D(0, 0), 256, 256);
    }

    @Test
    public void cutsTilesFromTheTileOriginOffset() {
        BufferedImage all = new BufferedImage(1024, 1024, TYPE_INT_ARGB);
        all.setRGB(44, 44, 0xFFFF0000);
        all.setRGB(156, 156, 0xFF00FF00);
        all.setRGB(0, 0, 0xFF0000FF);
        // The source image starts at the tile boundary that holds the view, not at the view
        // itself. Left 300 lies 44 past 256 and top -300 lies 44 below -256, so the output's first
        // pixel is source pixel (44, 44).
        assertEquals(0xFFFF0000, cut(300, -300, all, 256, true, true).getRGB(0, 0));
        // Negative offsets work the same way: -100 is 156 past the -256 boundary, and 100 is 156
        // below the 256 boundary.
        assertEquals(0xFF00FF00, cut(-100, 100, all, 256, true, true).getRGB(0, 0));
        // A view half a unit from a tile edge snaps to that edge, so the offset is 0.
        assertEquals(0xFF0000FF, cut(256.5, -255.5, all, 256, true, true).getRGB(0, 0));
        all.setRGB(2, 3, 0xFFFFFF00);
        MapParameter tenth = map(new Rectangle2D(-179.8, 64.1, -154.2, 89.7), 0, Unit.DEGREE);
        // At 0.1 degrees per pixel, left -179.8 is 2 pixels from -180 and top 89.7 is 3 pixels
        // below 90, which picks source pixel (2, 3).
        assertEquals(0xFFFFFF00, spiltImage(tenth, 0.1, 256, 256, all, true, true, new Point2D(-180, 90), 256, 256).getRGB(0, 0));
        // With the flag false, 128-pixel tiles are scaled up to the 256-pixel viewer; an opaque
        // request gives an RGB image.
        BufferedImage scaled = cut(0, 0, filled(128, TYPE_INT_ARGB, 0xFF0000FF), 128, false, false);
        assertEquals(TYPE_INT_RGB, scaled.getType());
        assertEquals(0xFF0000FF, scaled.getRGB(255, 255));
        BufferedImage small = new BufferedImage(100, 100, TYPE_INT_ARGB);
        // Where the source is smaller than the tile, an opaque tile is filled white and a
        // transparent one is left at 0.
        assertEquals(0xFFFFFFFF, cut(0, 0, small, 256, true, false).getRGB(200, 200));
        BufferedImage clear = cut(0, 0, small, 256, true, true);
        assertEquals(TYPE_INT_ARGB, clear.getType());
        assertEquals(0, clear.getRGB(200, 255));
    }

    @Test
    public void blankImagesAreCachedPerTransparencyAndSize() {
        BufferedImage opaque = getBlankImage(8, 8, false);
        // Blank images are cached by size and transparency, so callers get one shared instance and
        // must not draw on it.
        assertSame(opaque, getBlankImage(8, 8, false));
        assertFalse(opaque.getColorModel().hasAlpha());
        assertEquals(0xFFFFFFFF, opaque.getRGB(3, 3));
        BufferedImage clear = getBlankImage(8, 8, true);
        assertEquals(TYPE_INT_ARGB, clear.getType());
        assertEquals(0, clear.getRGB(3, 3));
    }

    @Test
    public void readsTilesOrFallsBackToBlankPng() throws Exception {
        File saved = new File(tmp.getRoot(), "a/blank.png");
        // Writing the blank PNG creates the missing parent folder, and the bytes returned are the
        // ones written.
        byte[] png = getBlankImageByte(saved.getPath(), 8, 6, false);
        assertArrayEquals(png, getMapImageData(saved.getPath()));
        String missing = new File(tmp.getRoot(), "none.png").getPath();
        try {
            getMapImageData(missing);
            fail();
        } catch (IllegalStateException e) {
            // A missing tile without a fallback size throws IllegalStateException, with the path
            // at the end of the message.
            assertTrue(e.getMessage().endsWith(missing));
        }
        // With a size given, a missing tile gives a white blank image of that size, and the PNG is
        // also saved at the missing path.
        BufferedImage img = getBufferedImageFromBytes(getMapImageData(missing, 5, 7, false));
        assertEquals(7, img.getHeight());
        assertEquals(0xFFFFFFFF, img.getRGB(4, 2));
        assertTrue(new File(missing).exists());
    }

    @Test
    public void encodesDecodesAndWritesImages() throws Exception {
        BufferedImage img = filled(4, TYPE_INT_ARGB, 0x80123456);
        for (String type : new String[] {"PNG8", "DEFAULT"}) {
            // Both encodings keep a half-transparent pixel exactly.
            assertEquals(0x80123456, getBufferedImageFromBytes(getBytesFromBufferedImage(img, type)).getRGB(1, 1));
        }
        File f = new File(tmp.getRoot(), "x/y/t.img");
        ImageOutputOption option = new ImageOutputOption();
        option.format = OutputFormat.JPG;
        BufferedImage rgb = filled(4, TYPE_INT_RGB, 0xFF00FF00);
        outputImageToFile(f.getPath(), rgb, option);
        // JPG output starts with the 0xFF JPEG marker, and the parent folders are created as
        // needed.
        assertEquals((byte) 0xFF, Files.readAllBytes(f.toPath())[0]);
        // An image with an alpha channel cannot be written as JPG and gives IOException.
        assertThrows(IOException.class, () -> outputImageToFile(f.getPath(), img, option));
        option.format = null;
        outputImageToFile(f.getPath(), rgb, option);
        // With no format set, output is PNG, whose signature starts with 0x89.
        assertEquals((byte) 0x89, Files.readAllBytes(f.toPath())[0]);
        File none = new File(tmp.getRoot(), "n/none.png");
        // A null image writes nothing and creates no folder.
        outputImageToFile(none.getPath(), null, option);
        assertFalse(none.getParentFile().exists());
        assertEquals("gif", getImageFilePostfix(OutputFormat.GIF));
    }

    private static MapParameter defaultMap() {
        // 256 units over 256 pixels at scale 1e-4 gives 0.0254 / (1e-4 * 1) = 254 DPI. Requests
        // with no DPI of their own reuse this.
        MapParameter d = map(new Rectangle2D(0, 0, 256, 256), 1e-4, Unit.METER);
        d.prjCoordSys = new PrjCoordSys();
        d.center = new Point2D(128, 128);
        d.layers = Arrays.asList(new Layer());
        d.visibleScales = new double[] {1e-4};
        return d;
    }

    @Test
    public void rectifiesByCenterOrByViewBoundsAtTheDefaultDpi() {
        MapParameter d = defaultMap();
        MapParameter t = new MapParameter();
        t.center = new Point2D(1000, 2000);
        t.scale = 2e-4;
        t.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        rectifyMapParameter(t, d);
        // At 254 DPI, scale 2e-4 is 0.5 units per pixel, so 256 pixels span 128 units centred on
        // (1000, 2000).
        assertRect(936, 1936, 1064, 2064, t.viewBounds);
        t = new MapParameter();
        t.viewBounds = new Rectangle2D(0, 0, 512, 512);
        t.rectifyType = RectifyType.BYVIEWBOUNDS;
        rectifyMapParameter(t, d);
        // 512 units over 256 pixels is 2 units per pixel, and at 254 DPI that is scale 0.0254 /
        // (254 * 2) = 5e-5.
        assertEquals(5e-5, t.scale, 1e-15);
        assertEquals(new Point2D(256, 256), t.center);
        t.viewBounds = null;
        t.scale = 0;
        t.center = null;
        t.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        // With no view, centre or scale, the request takes the default view bounds.
        rectifyMapParameter(t, d);
        assertRect(0, 0, 256, 256, t.viewBounds);
    }

    @Test
    public void reprojectsTheDefaultViewWithItsOwnUnit() {
        // The default view is 180 degrees wide over 256 pixels at 96 DPI, in degree units.
        MapParameter d = map(new Rectangle2D(0, -45, 180, 45), resolutionToScale(180.0 / 256, 96, Unit.DEGREE),
                Unit.DEGREE);
        d.bounds = new Rectangle2D(-180, -90, 180, 90);
        d.center = new Point2D(90, 0);
        d.prjCoordSys = PrjCoordSysConversionTool.getWGS1984();
        MapParameter t = new MapParameter();
        t.dynamicProjection = true;
        PrjCoordSys web = t.prjCoordSys = new PrjCoordSys();
        web.type = PrjCoordSysType.PCS_USER_DEFINED;
        web.epsgCode = 3857;
        web.coordUnit = t.coordUnit = Unit.METER;
        web.coordSystem = d.prjCoordSys.coordSystem;
        web.projection = new Projection();
        web.projection.type = ProjectionType.PRJ_SPHERE_MERCATOR;
        t.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        // With dynamic projection, the default view, bounds and centre are reprojected to the
        // request's metre units. The default parameter itself is left in degrees.
        rectifyMapParameter(t, d);
        assertEquals(180 * 111319.49079327357, t.viewBounds.width(), 180 * 111319.49 * 1e-6);
        assertEquals(20037508.342789244, t.bounds.getRight(), 1e-3);
        assertEquals(90 * 111319.49079327357, t.center.x, 1e-3);
        assertEquals(t.center.x, t.viewBounds.center().x, 1e-3);
        assertRect(0, -45, 180, 45, d.viewBounds);
    }

    @Test
    public void defaultStatusIgnoresViewAndRestoresCallerFields() {
        MapParameter d = defaultMap();
        MapParameter t = new MapParameter(d);
        t.viewBounds = new Rectangle2D(5, 5, 50, 50);
        t.center = new Point2D(9, 9);
        t.scale = 3e-3;
        t.dpi = 120;
        t.overlapDisplayed = true;
        t.overlapDisplayedOptions = new OverlapDisplayedOptions();
        // Only view bounds, centre, scale, DPI and overlap options differ from the default here.
        // They do not count, and the caller's values are put back afterwards.
        assertTrue(isDefaultMapStatus(t, d));
        assertEquals(120, t.dpi, 0);
        assertTrue(t.overlapDisplayed);
        assertNotNull(t.overlapDisplayedOptions);
        assertRect(5, 5, 50, 50, t.viewBounds);
        t.visibleScales = new double[] {2e-4};
        // Different visible scales or an extra layer make the state non-default.
        assertFalse(isDefaultMapStatus(t, d));
        t = new MapParameter(d);
        t.layers.add(new Layer());
        assertFalse(isDefaultMapStatus(t, d));
        t = new MapParameter(d);
        // View bounds with left past right, or no view bounds at all, also make the state
        // non-default.
        t.viewBounds = new Rectangle2D(10, 0, 0, 10);
        assertFalse(isDefaultMapStatus(t, d));
        t.viewBounds = null;
        assertFalse(isDefaultMapStatus(t, d));
    }
}
