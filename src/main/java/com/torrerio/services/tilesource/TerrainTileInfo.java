/*
 * Terrain tile of raw bytes plus a timestamp; the constructor keeps the source tile's type but
 * replaces its data.
 */
package com.torrerio.services.tilesource;

/**
 * 地形瓦片
 */
public class TerrainTileInfo extends TileInfo<byte[]> {
    /**
     * 瓦片的时间，毫秒
     */
    public long timestamp;

    public TerrainTileInfo(TileInfo<byte[]> tileInfo, byte[] tileData, long timestamp) {
        super(tileInfo);
        this.tileData = tileData;
        this.timestamp = timestamp;
    }
}
