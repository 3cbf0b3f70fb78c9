/*
 * Three-dimensional image tile of raw bytes plus a timestamp; the constructor keeps the source
 * tile's type but replaces its data.
 */
package com.torrerio.services.tilesource;

/**
 * 三维影像瓦片
 */
public class RealspaceImageTileInfo extends TileInfo<byte[]> {
    /**
     * 瓦片的时间，毫秒
     */
    public long timestamp;

    public RealspaceImageTileInfo(TileInfo<byte[]> tileInfo, byte[] tileData, long timestamp) {
        super(tileInfo);
        this.tileData = tileData;
        this.timestamp = timestamp;
    }
}
