/*
 * Vector tile whose content is VectorTileData; the constructor copies the source's type and sets
 * new content.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.VectorTileData;

/**
 * 矢量瓦片
 */
public class VectorTileInfo extends TileInfo<VectorTileData> {
    public VectorTileInfo(TileInfo<VectorTileData> tileInfo, VectorTileData tileData) {
        super(tileInfo);
        this.tileData = tileData;
    }
}
