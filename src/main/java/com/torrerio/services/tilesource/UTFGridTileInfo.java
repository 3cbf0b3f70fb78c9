/*
 * UTFGrid tile whose content is a UTFGridResult; the constructor copies the source's type and sets
 * new content.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.UTFGridResult;

/**
 * UTFGrid 瓦片
 */
public class UTFGridTileInfo extends TileInfo<UTFGridResult> {
    public UTFGridTileInfo(TileInfo<UTFGridResult> tileInfo, UTFGridResult tileData) {
        super(tileInfo);
        this.tileData = tileData;
    }
}
