/*
 * Image tile metadata with a flag that marks standard MBTiles packages.
 */
package com.torrerio.services.tilesource;

/**
 * 瓦片包元数据，standardMBTiles 表示是否为标准 MBTiles
 */
public class SMTilesMetaData extends ImageMetaData {
    public boolean standardMBTiles;
}
