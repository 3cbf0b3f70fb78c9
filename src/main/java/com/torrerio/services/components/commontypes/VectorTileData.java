/*
 * Serializable vector tile content held as an array of features.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 矢量瓦片内容
 */
public class VectorTileData implements Serializable {
	private static final long serialVersionUID = 7860128564723106283L;
	public Feature[] features;
}
