/*
 * Image tile metadata that also records the tile storage type as text.
 */
package com.torrerio.services.tilesource;

/**
 * 瓦片元数据，带存储方式
 */
public class UGCV5MetaData extends ImageMetaData {
    public String storageType;
}
