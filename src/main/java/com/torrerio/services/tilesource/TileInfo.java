/*
 * Generic tile made of a type and content; the copy constructor is shallow, sharing the source's
 * content object, and subclasses then replace that content.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

/**
 * 瓦片，T 为瓦片内容的类型
 */
public class TileInfo<T> {
    public TileType type;
    public T tileData;

    public TileInfo() {
    }

    public TileInfo(TileInfo<T> tileInfo) {
        this.type = tileInfo.type;
        this.tileData = tileInfo.tileData;
    }
}
