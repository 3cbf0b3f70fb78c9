/*
 * Byte-array tile that keeps the source tile's type and takes new bytes.
 */
package com.torrerio.services.tilesource;

/**
 * 图片瓦片
 */
public class ImageTileInfo extends TileInfo<byte[]> {
    public ImageTileInfo(TileInfo<byte[]> tileInfo, byte[] tileData) {
        super(tileInfo);
        this.tileData = tileData;
    }
}
