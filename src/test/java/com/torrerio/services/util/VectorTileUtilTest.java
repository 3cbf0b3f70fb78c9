/*
 * Checks the vector tile helpers, which choose the layers of a MapParameter to emit and how many
 * pixels each is expanded by. An expands string can override those pixel counts per top layer and
 * per sublayer. The file also covers DPI derived from the map, which layer types are supported,
 * lookups of sublayers by name, and the string key for symbol images. The sample map holds two top
 * layers whose sublayers mix points, lines, a grid, a hidden layer, a queryable map layer holding
 * text, and a label theme.
 */
package com.torrerio.services.util;

import static com.torrerio.services.components.commontypes.DatasetType.*;
import static com.torrerio.services.util.VectorTileUtil.*;
import static org.junit.Assert.*;

import com.torrerio.services.components.commontypes.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.junit.Test;

public class VectorTileUtilTest {
    private static <T extends UGCLayer> T ugc(T l, String name, DatasetType type) {
        l.name = name;
        l.visible = true;
        l.datasetInfo = new DatasetInfo();
        l.datasetInfo.type = type;
        return l;
    }

    /**
     * Sets markerSize and lineWidth to the same value, so one number drives the default expand for
     * points and for lines.
     */
    private static UGCVectorLayer vec(String name, DatasetType type, double size) {
        UGCVectorLayer l = ugc(new UGCVectorLayer(), name, type);
        l.style = new Style();
        l.style.markerSize = l.style.lineWidth = size;
        return l;
    }

    private static UGCThemeLayer theme(String name, Theme theme) {
        UGCThemeLayer l = ugc(new UGCThemeLayer(), name, REGION);
        l.theme = theme;
        return l;
    }

    private static <T extends Layer> T group(T top, String name, Layer... subs) {
        top.name = name;
        top.subLayers = new LayerCollection();
        top.subLayers.addAll(Arrays.asList(subs));
        return top;
    }

    private static MapParameter map(Layer... tops) {
        MapParameter p = new MapParameter();
        p.layers = new ArrayList<Layer>(Arrays.asList(tops));
        return p;
    }

    private static String describe(VectorTileLayer[] layers) {
        return Arrays.stream(layers).map(l -> l.name + "=" + l.expandPixels).collect(Collectors.joining(" "));
    }

    private static MapParameter sample() {
        UGCMapLayer grp = group(new UGCMapLayer(), "grp", vec("t", TEXT, 0));
        grp.queryable = true;
        grp.minScale = 1e-6;
        grp.maxScale = 1e-3;
        UGCVectorLayer hidden = vec("h", POINT, 4);
        hidden.visible = false;
        return map(group(new Layer(), "m0", vec("p", POINT, 4), vec("l", LINE, 3),
                vec("g", GRID, 1), hidden), group(new Layer(), "m1", grp, theme("lbl", new ThemeLabel())));
    }

    @Test
    public void listsVectorLayersWithExpands() {
        MapParameter p = sample();
        VectorTileLayer[] layers = getVectorLayers(p, null, 256);
        // The hidden layer and the grid are left out. The text nested inside grp comes before grp,
        // and text and label layers use 16 pixels whatever their style.
        assertEquals("p=8 l=6 t=16 grp=2 lbl=16", describe(layers));
        assertEquals(1e-6, layers[3].minScale, 0);
        assertEquals(1e-3, layers[3].maxScale, 0);
        assertArrayEquals(new String[] {"Name"}, layers[0].searchFields);
        // Each top entry is "index" or "index_pixels" followed by a colon, then comma-separated
        // "subindex_pixels" pairs; a top-level value applies to all its sublayers unless a pair
        // overrides it. Here top 0 gives p 24 and sublayer 1 sets l to 5.
        assertEquals("p=24 l=5 t=16 grp=2 lbl=9", describe(getVectorLayers(p, "0_24:1_5,1:1_9", 256)));
        // Top 1 at 7 replaces every default beneath it, including the text nested in grp, while an
        // empty "0:" leaves defaults alone.
        assertEquals("p=8 l=6 t=7 grp=7 lbl=7", describe(getVectorLayers(p, "0:,1_7:", 256)));
        // A comma after a pair continues the current top layer's list, so "0:0_11,1_20" sets both
        // p and l, and the next "1:" starts a new top layer.
        assertEquals("p=11 l=20 t=16 grp=2 lbl=16", describe(getVectorLayers(p, "0:0_11,1_20,1:", 256)));
        // Indexes that do not exist are ignored, leaving every default as it is.
        assertEquals("p=8 l=6 t=16 grp=2 lbl=16", describe(getVectorLayers(p, "10_30:,11_40:", 256)));
    }

    @Test
    public void defaultExpandsNameTextAndLabelSublayers() {
        Layer p = vec("p", POINT, 1);
        Layer t = vec("t", TEXT, 1);
        MapParameter m = map(group(new Layer(), "a", p, t, p, theme("l", new ThemeLabel())),
                group(new Layer(), "b", p), group(new Layer(), "c", theme("r", new Theme()), p, t));
        // Only text layers and label themes get a default entry; sublayer indexes count every
        // sublayer, so "a" lists 1 and 3, and a plain Theme at index 0 of "c" is skipped.
        assertEquals("0:1_16,3_16,1:,2:2_16", getDefaultExpands(m, 256));
    }

    @Test
    public void defaultExpandPixelsFollowStyleAndDpi() {
        MapParameter p = sample();
        assertEquals(96, calDPI(p), 0);
        // A size-4 point expands 8 pixels at 96 DPI.
        assertEquals(8, getDefaultExpandPixels(p, "p", 256));
        assertEquals(6, getDefaultExpandPixels(p, "l", 256));
        assertEquals(16, getDefaultExpandPixels(p, "lbl", 256));
        assertEquals(2, getDefaultExpandPixels(p, "m0", 256));
        // Names are looked up among the sublayers of top layers only, so the text nested in grp
        // gives 0.
        assertEquals(0, getDefaultExpandPixels(p, "t", 256));
        assertEquals(16, getDefaultExpandPixels(p, vec("x", TEXT, 0), 256));
        assertEquals(2, getDefaultExpandPixels(p, vec("x", REGION, 0), 256));
        p.prjCoordSys = new PrjCoordSys();
        p.prjCoordSys.coordUnit = Unit.METER;
        p.viewBounds = new Rectangle2D(0, 0, 256, 256);
        p.viewer = new Rectangle(0, 0, 256, 256);
        p.scale = 1e-4;
        // 256 units over 256 pixels at scale 1e-4 gives 0.0254 / 1e-4 = 254 DPI, and the same
        // point now expands 20 pixels.
        assertEquals(254, calDPI(p), 0);
        assertEquals(20, getDefaultExpandPixels(p, "p", 256));
    }

    @Test
    public void supportsVisibleVectorOrQueryableLayers() {
        for (DatasetType t : DatasetType.values()) {
            UGCVectorLayer l = vec("v", t, 1);
            // A visible vector layer is supported for every dataset type except GRID and IMAGE.
            assertEquals(t.name(), t != GRID && t != IMAGE, support(l));
            l.visible = false;
            l.queryable = true;
            // Being queryable does not make an invisible vector layer supported, while a map layer
            // needs queryable and is not supported by being visible alone.
            assertFalse(support(l));
        }
        UGCMapLayer m = new UGCMapLayer();
        m.visible = true;
        assertFalse(support(m));
        m.queryable = true;
        assertTrue(support(m));
    }

    @Test
    public void selectsSublayersOfAMapLayerByName() {
        Layer a = vec("a", LINE, 1);
        Layer b = vec("b", LINE, 1);
        MapParameter p = map(group(new Layer(), "plain", a), group(new UGCMapLayer(), "map", a, b));
        // Only top layers that are map layers are searched; unknown names are skipped and a null
        // name list gives all sublayers in order.
        assertArrayEquals(new Layer[] {b}, getLayerByNames("map", new String[] {"b", "x"}, p));
        assertArrayEquals(new Layer[] {a, b}, getLayerByNames("map", null, p));
        assertEquals(0, getLayerByNames("plain", null, p).length);
        assertEquals(0, getLayerByNames("none", null, p).length);
    }

    @Test
    public void symbolLineGetsTwoMidHeightPoints() {
        ResourceParameter r = new ResourceParameter();
        assertNull(getSymbolPoints(r));
        r.type = ResourceType.SYMBOLMARKER;
        assertNull(getSymbolPoints(r));
        r.type = ResourceType.SYMBOLLINE;
        r.width = 20;
        r.height = 11;
        // The line sample runs across the full width at half the height, truncated: 11 / 2 gives
        // 5.
        assertArrayEquals(new Point2D[] {new Point2D(0, 5), new Point2D(20, 5)}, getSymbolPoints(r));
    }

    @Test
    public void symbolKeyRoundTrips() {
        ResourceParameter r = new ResourceParameter();
        r.type = ResourceType.SYMBOLFILL;
        r.width = 32;
        r.height = 16;
        r.style = new Style();
        r.style.markerSize = 2;
        VectorStyleSymbolInfo info = new VectorStyleSymbolInfo("roads", r);
        String key = getVectorStyleSymbolInfoStr(info);
        // The key joins type, name, width, height, a transparency flag and the style's hash code
        // with double underscores; with no output option the flag is true.
        assertEquals("SYMBOLFILL__roads__32__16__true__" + r.style.hashCode(), key);
        r.outputOption = new ImageOutputOption();
        key = getVectorStyleSymbolInfoStr(info);
        // Parsing gets back everything in the key except the style, which the key only holds as a
        // hash, so the style must be set again before the round trip matches.
        VectorStyleSymbolInfo back = parseVectorStyleSymbolInfoStr(key);
        assertFalse(back.resourceParameter.outputOption.transparent);
        back.resourceParameter.style = r.style;
        assertEquals(key, getVectorStyleSymbolInfoStr(back));
        assertEquals(info.styleHashCode, back.styleHashCode);
        // A blank key parses to an info with no resource parameter.
        assertNull(parseVectorStyleSymbolInfoStr(" ").resourceParameter);
        assertNull(getVectorStyleSymbolInfoStr(null));
        try {
            // An info with no resource parameter cannot form a key and throws
            // IllegalArgumentException, while a null info gives null.
            getVectorStyleSymbolInfoStr(new VectorStyleSymbolInfo());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
