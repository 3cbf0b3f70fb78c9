/*
 * Tests how MVTQueryParameterAlterForMapProvider maps the query layer names of a map to dataset
 * names, data sources, display filters and theme kinds. The constructor builds one map, named
 * world, whose top UGC layer nests vector and theme layers at several depths, including two layers
 * over the same Roads dataset.
 */
package com.torrerio.services.providers.util;

import static com.torrerio.services.components.commontypes.DatasetType.*;
import static org.junit.Assert.*;

import com.torrerio.services.components.commontypes.*;
import java.util.*;
import org.junit.Test;

public class MVTQueryParameterAlterForMapProviderTest {
    /**
     * Each dataset gets its own data source named after it with Src added, so Roads maps to
     * RoadsSrc.
     */
    private static <T extends UGCLayer> T ugc(T l, String name, String ds, DatasetType type) {
        l.name = name;
        l.datasetInfo = new DatasetInfo();
        l.datasetInfo.name = ds;
        l.datasetInfo.type = type;
        l.datasetInfo.dataSourceName = ds + "Src";
        return l;
    }

    private static Layer sub(Layer l, Layer... subs) {
        l.subLayers = new LayerCollection();
        l.subLayers.addAll(Arrays.asList(subs));
        return l;
    }

    private static UGCThemeLayer theme(String name, DatasetType type, Theme theme) {
        // A theme layer's dataset is its layer name with T in front, so labels uses Tlabels.
        UGCThemeLayer l = ugc(new UGCThemeLayer(), name, "T" + name, type);
        l.theme = theme;
        return l;
    }

    private static QueryParameter q(String name, String filter) {
        QueryParameter p = new QueryParameter();
        p.name = name;
        p.attributeFilter = filter;
        return p;
    }

    private final MVTQueryParameterAlterForMapProvider alter;

    public MVTQueryParameterAlterForMapProviderTest() {
        UGCVectorLayer roads = ugc(new UGCVectorLayer(), "roads", "Roads", LINE);
        roads.displayFilter = "SmID>0";
        Theme range = new Theme();
        range.type = ThemeType.RANGE;
        MapParameter p = new MapParameter();
        // labels sits inside a plain non-UGC layer, one level deeper than its siblings.
        p.layers = Arrays.asList(sub(ugc(new UGCLayer(), "top", "Top", REGION), roads,
                sub(new Layer(), theme("labels", REGION, new ThemeLabel())), theme("range", REGION, range),
                theme("lineLabels", LINE, new ThemeLabel()), theme("bare", REGION, null),
                ugc(new UGCVectorLayer(), "roads2", "Roads", LINE)), new Layer());
        VectorTileParameter tms = new VectorTileParameter();
        tms.name = "world";
        // The lookup finds a map only for the name world, which is the tile parameter's name.
        alter = new MVTQueryParameterAlterForMapProvider(tms, n -> "world".equals(n) ? p : null);
    }

    @Test
    public void resolvesQueryLayersToDatasets() {
        QueryParameterSet set = new QueryParameterSet();
        set.queryParams = new QueryParameter[] {q("roads", "a"), q("roads2", "b"), q("roads", "a"), q("labels", null),
                q("none", "d")};
        Map<String, Set<String>> expected = new HashMap<String, Set<String>>();
        // Filters for one dataset merge into a set, so the repeated a appears once; a null filter
        // is kept as a null entry, and the unknown layer none is dropped.
        expected.put("Roads", new HashSet<String>(Arrays.asList("a", "b")));
        expected.put("Tlabels", Collections.singleton((String) null));
        assertEquals(expected, alter.getMergeQueryParameter(set));
        assertEquals("RoadsSrc", alter.getDataSourceNameByDataSetName(alter.fillQueryFilter("Roads", q("x", "y"))));
    }

    @Test
    public void onlyUgcSublayersAtAnyDepthCount() {
        assertEquals("Tlabels", alter.getDataSetNameByLayerName("labels"));
        // The top layer itself is not looked up, only the layers below it, so top and its dataset
        // Top resolve to null.
        assertNull(alter.getDataSetNameByLayerName("top"));
        assertNull(alter.getDataSourceNameByDataSetName("Top"));
        assertEquals("SmID>0", alter.getDisplayFilterByLayerName("roads"));
        assertNull(alter.getDisplayFilterByLayerName("none"));
        // True only for a label theme on a region dataset; a range theme, a label theme on lines,
        // a layer with no theme and non-theme layers all give false.
        assertTrue(alter.isRegionLabelTHeme("labels"));
        for (String name : new String[] {"range", "lineLabels", "bare", "roads", "top", "none"}) {
            assertFalse(name, alter.isRegionLabelTHeme(name));
        }
    }
}
