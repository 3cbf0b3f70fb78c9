/*
 * Decodes JSON text into the TileInfo subtype named by its type field. The text is parsed once
 * with org.json to read type, then again with fastjson into a TileInfo whose tileData type follows
 * that choice. The result is wrapped in the matching subclass. UTFGrid and Vector each get their
 * own payload type, and every other type reads tileData as bytes.
 */
package com.torrerio.services.rest.decoders;

import com.alibaba.fastjson.TypeReference;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.FastJsonUtils;
import com.torrerio.services.rest.util.JsonDecoderResolver;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.RealspaceImageTileInfo;
import com.torrerio.services.tilesource.TerrainTileInfo;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.UTFGridTileInfo;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 瓦片数据反序列化类
 */
public class TileInfoJsonDecoderResolver implements JsonDecoderResolver {
    @Override
    public boolean canDecoder(Class clz) {
        if (clz == null) {
            throw new IllegalArgumentException();
        }
        // Accepts TileInfo and any of its subclasses; a null class is rejected.
        return TileInfo.class.isAssignableFrom(clz);
    }

    @Override
    public Object toObject(String s, Class clz) throws JSONException {
        return toObject(s, clz, null);
    }

    @Override
    public Object toObject(String s, Class clz, DecoderSetting decoderSetting) throws JSONException {
        FastJsonUtils fastJsonUtils = new FastJsonUtils();
        TileInfo tileInfo = null;
        JSONObject jsonObject = new JSONObject(s);
        String type = Tool.safeGetString(jsonObject, "type");

        if (TileType.UTFGrid.toString().equals(type)) {
            // The TypeReference tells fastjson which class to build for the generic tileData, so
            // the cast below matches what was parsed.
            tileInfo = fastJsonUtils.parseJsonToGenericsObject(s, new TypeReference<TileInfo<UTFGridResult>>() {
            });
            return new UTFGridTileInfo(tileInfo, (UTFGridResult) tileInfo.tileData);
        }

        if (TileType.Vector.toString().equals(type)) {
            tileInfo = fastJsonUtils.parseJsonToGenericsObject(s, new TypeReference<TileInfo<VectorTileData>>() {
            });
            return new VectorTileInfo(tileInfo, (VectorTileData) tileInfo.tileData);
        }

        tileInfo = fastJsonUtils.parseJsonToGenericsObject(s, new TypeReference<TileInfo<byte[]>>() {
        });
        // Realspace image and terrain tiles also receive the current time in milliseconds at
        // decoding.
        if (TileType.RealspaceImage.toString().equals(type)) {
            return new RealspaceImageTileInfo(tileInfo, (byte[]) tileInfo.tileData, System.currentTimeMillis());
        }

        if (TileType.Terrain.toString().equals(type)) {
            return new TerrainTileInfo(tileInfo, (byte[]) tileInfo.tileData, System.currentTimeMillis());
        }
        // Any other type, or a missing type field, yields an image tile.
        return new ImageTileInfo(tileInfo, (byte[]) tileInfo.tileData);
    }
}
