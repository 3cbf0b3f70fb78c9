/*
 * Checks the two JSON decoder resolvers, which pick a concrete class from fields in the JSON. Meta
 * data is routed by tileType and then by marker fields. Tile info is routed by type and then
 * decoded as grid, vector or base64 bytes. Each resolver also reports whether it can decode a
 * given class.
 */
package com.torrerio.services.rest.decoders;

import static org.junit.Assert.*;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.tilesource.*;
import org.junit.Test;

public class MetaDataJsonDecoderResolverTest {
    private static Object meta(String json) {
        // Test JSON uses single quotes for readability, so they are turned into double quotes
        // before parsing; no test string holds a literal apostrophe.
        return new MetaDataJsonDecoderResolver().toObject(json.replace('\'', '"'), MetaData.class);
    }

    private static TileInfo<?> tile(String json) {
        return (TileInfo<?>) new TileInfoJsonDecoderResolver().toObject(json.replace('\'', '"'), TileInfo.class);
    }

    @Test
    public void decodesMetaDataSubclassByTileType() {
        MetaData m = (MetaData) meta("{'tileType':'Vector','tileFormat':'MVT'}");
        assertEquals(MVTTileMetaData.class, m.getClass());
        assertEquals(TileType.Vector, m.tileType);
        assertEquals(OutputFormat.MVT, m.tileFormat);
        // A Vector tile gives the MVT subclass only when tileFormat is MVT; any other format, or
        // no format at all, gives plain VectorMetaData.
        assertEquals(VectorMetaData.class, meta("{'tileType':'Vector','tileFormat':'PNG'}").getClass());
        assertEquals(VectorMetaData.class, meta("{'tileType':'Vector'}").getClass());
        assertEquals(TerrainMetaData.class, meta("{'tileType':'Terrain','standardMBTiles':true}").getClass());
        assertEquals(RealspaceImageMetaData.class, meta("{'tileType':'RealspaceImage'}").getClass());
        assertEquals(UTFGridMetaData.class, meta("{'tileType':'UTFGrid'}").getClass());
    }

    @Test
    public void picksImageMetaDataByMarkerFieldOrder() {
        // The Image markers are tested in order: standardMBTiles wins even when
        // firstScaleDenominator is present. Next, firstScaleDenominator (with storageType) gives
        // GDPMetaData. storageType alone gives UGCV5MetaData, and no marker gives ImageMetaData.
        assertEquals(SMTilesMetaData.class, meta("{'tileType':'Image','standardMBTiles':true,'firstScaleDenominator':5}").getClass());
        GDPMetaData gdp = (GDPMetaData) meta("{'tileType':'Image','firstScaleDenominator':5e8,'storageType':'x'}");
        assertEquals(5e8, gdp.firstScaleDenominator, 0);
        assertEquals("x", ((UGCV5MetaData) meta("{'tileType':'Image','storageType':'x'}")).storageType);
        assertEquals(ImageMetaData.class, meta("{'tileType':'Image','tileFormat':'PNG'}").getClass());
        // Meta data without a usable tileType, whether missing or explicitly null, is rejected
        // with IllegalArgumentException instead of falling back to a default class.
        for (String json : new String[]{"{'tileFormat':'PNG'}", "{'tileType':null}"}) {
            try {
                meta(json);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void decodesTilePayloadByType() {
        // The UTFGrid payload keeps grid rows and keys as given, including the empty first key,
        // and data values are JSON objects whose text holds the original fields.
        UTFGridResult grid = ((UTFGridTileInfo) tile("{'type':'UTFGrid','tileData':{'grid':[' !'],'keys':['','7'],'data':{'7':{'n':'a'}}}}")).tileData;
        assertArrayEquals(new String[]{" !"}, grid.grid);
        assertArrayEquals(new String[]{"", "7"}, grid.keys);
        assertTrue(grid.data.get("7").toString().contains("\"n\":\"a\""));
        VectorTileInfo vector = (VectorTileInfo) tile("{'type':'Vector','tileData':{'features':[{'fieldValues':['v'],'geometry':{'points':[{'x':1,'y':2}]}}]}}");
        assertEquals(TileType.Vector, vector.type);
        assertEquals("v", vector.tileData.features[0].fieldValues[0]);
        assertEquals(2, vector.tileData.features[0].geometry.points[0].y, 0);
        // Byte tiles get a timestamp when they are decoded, so it must fall between the time taken
        // before decoding and the time after.
        long before = System.currentTimeMillis();
        RealspaceImageTileInfo image = (RealspaceImageTileInfo) tile("{'type':'RealspaceImage','tileData':'AQID'}");
        TerrainTileInfo terrain = (TerrainTileInfo) tile("{'type':'Terrain','tileData':'BAU='}");
        assertArrayEquals(new byte[]{1, 2, 3}, image.tileData);
        assertArrayEquals(new byte[]{4, 5}, terrain.tileData);
        assertTrue(image.timestamp >= before && terrain.timestamp <= System.currentTimeMillis());
        // Unlike meta data, a tile with no type is not rejected; it decodes as ImageTileInfo, and
        // its tileData is base64-decoded to bytes 1, 2, 3.
        assertArrayEquals(new byte[]{1, 2, 3}, ((ImageTileInfo) tile("{'tileData':'AQID'}")).tileData);
        assertEquals(ImageTileInfo.class, tile("{'type':'Image','tileData':'AQID'}").getClass());
    }

    @Test
    public void canDecoderAcceptsOnlyItsBaseClass() {
        MetaDataJsonDecoderResolver metaResolver = new MetaDataJsonDecoderResolver();
        TileInfoJsonDecoderResolver tileResolver = new TileInfoJsonDecoderResolver();
        assertTrue(metaResolver.canDecoder(GDPMetaData.class));
        assertFalse(metaResolver.canDecoder(TileInfo.class));
        assertTrue(tileResolver.canDecoder(TerrainTileInfo.class));
        assertFalse(tileResolver.canDecoder(MetaData.class));
        // Both resolvers reject a null class with IllegalArgumentException instead of returning
        // false.
        for (Runnable call : new Runnable[]{() -> metaResolver.canDecoder(null), () -> tileResolver.canDecoder(null)}) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
