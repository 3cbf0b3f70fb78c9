package com.torrerio.services.tilesource;

/**
 * UTFGrid 瓦片元数据
 */
public class UTFGridMetaData extends MetaData {
}
