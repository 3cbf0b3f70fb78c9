package com.torrerio.services.tilesource;

/**
 * 图片瓦片元数据
 */
public class ImageMetaData extends MetaData {
}
