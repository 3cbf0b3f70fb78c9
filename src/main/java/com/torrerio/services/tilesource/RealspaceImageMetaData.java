package com.torrerio.services.tilesource;

/**
 * 三维影像瓦片元数据
 */
public class RealspaceImageMetaData extends MetaData {
}
