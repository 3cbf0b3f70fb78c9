/*
 * Decodes JSON text into the MetaData subtype that matches its content. canDecoder accepts any
 * MetaData class. toObject reads the tileType field, and for some types other fields, to pick a
 * concrete class, then hands the original text to JsonConverter. The requested class plays no part
 * in choosing the result type.
 */
package com.torrerio.services.rest.decoders;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;
import com.torrerio.services.tilesource.GDPMetaData;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.RealspaceImageMetaData;
import com.torrerio.services.tilesource.SMTilesMetaData;
import com.torrerio.services.tilesource.TerrainMetaData;
import com.torrerio.services.tilesource.UGCV5MetaData;
import com.torrerio.services.tilesource.UTFGridMetaData;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaDataJsonDecoderResolver implements JsonDecoderResolver {
    private JsonConverter jsonConverter = new JsonConverter();

    @Override
    public boolean canDecoder(Class clz) {
        // A null class is rejected with an exception rather than reported as not decodable.
        if (clz == null) {
            throw new IllegalArgumentException();
        }

        return MetaData.class.isAssignableFrom(clz);
    }

    @Override
    public Object toObject(String s, Class clz) throws JSONException {
        return toObject(s, clz, null);
    }

    @Override
    public Object toObject(String s, Class clz, DecoderSetting decoderSetting) throws JSONException {
        Object result = null;
        // The text is parsed here only to read the fields that pick the class; the converter
        // parses the original string again.
        JSONObject jsonObject = new JSONObject(s);

        String tileType = Tool.safeGetString(jsonObject, "tileType");
        // When no tileType value is read, decoding stops with an exception.
        if (tileType == null) {
            throw new IllegalArgumentException("field tileType is null");
        }

        if (tileType.equals(TileType.Terrain.toString())) {
            result = jsonConverter.commonObjectDecoder(s, TerrainMetaData.class, decoderSetting);
        } else if (tileType.equals(TileType.RealspaceImage.toString())) {
            result = jsonConverter.commonObjectDecoder(s, RealspaceImageMetaData.class, decoderSetting);
        } else if (tileType.equals(TileType.Vector.toString())) {
            String tileFormat = Tool.safeGetString(jsonObject, "tileFormat");
            // Only the MVT format selects MVTTileMetaData; any other or absent tileFormat gives
            // VectorMetaData.
            if (OutputFormat.MVT.toString().equals(tileFormat)) {
                result = jsonConverter.commonObjectDecoder(s, MVTTileMetaData.class, decoderSetting);
            } else {
                result = jsonConverter.commonObjectDecoder(s, VectorMetaData.class, decoderSetting);
            }
        } else if (tileType.equals(TileType.UTFGrid.toString())) {
            result = jsonConverter.commonObjectDecoder(s, UTFGridMetaData.class, decoderSetting);
        } else {
            // Any other tile type is told apart by which key is present, checked in this order, so
            // the first key found wins. For example, text with both standardMBTiles and
            // storageType becomes SMTilesMetaData. Text with none of the three keys becomes
            // ImageMetaData.
            if (jsonObject.has("standardMBTiles")) {
                result = jsonConverter.commonObjectDecoder(s, SMTilesMetaData.class, decoderSetting);
            } else if (jsonObject.has("firstScaleDenominator")) {
                result = jsonConverter.commonObjectDecoder(s, GDPMetaData.class, decoderSetting);
            } else if (jsonObject.has("storageType")) {
                result = jsonConverter.commonObjectDecoder(s, UGCV5MetaData.class, decoderSetting);
            } else {
                result = jsonConverter.commonObjectDecoder(s, ImageMetaData.class, decoderSetting);
            }
        }

        return result;
    }
}
