package com.torrerio.services.tilesource;

/**
 * 矢量瓦片元数据
 */
public class VectorMetaData extends MetaData {
}
