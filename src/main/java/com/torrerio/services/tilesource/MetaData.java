/*
 * Base tile metadata that every metadata subclass shares: the tile type and the output format.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.TileType;

/**
 * 瓦片元数据
 */
public class MetaData {
    public TileType tileType;
    public OutputFormat tileFormat;
}
