package com.torrerio.services.tilesource;

/**
 * 地形瓦片元数据
 */
public class TerrainMetaData extends MetaData {
}
