package com.torrerio.services.tilesource;

/**
 * MVT 矢量瓦片元数据
 */
public class MVTTileMetaData extends VectorMetaData {
}
