/*
 * Serializable vector tile layer settings: a name, a pixel expansion at the edges, a visible scale
 * range and the fields to search.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 矢量瓦片图层
 */
public class VectorTileLayer implements Serializable {
	private static final long serialVersionUID = -3383512370963281025L;
	public String name;
	/**
	 * 瓦片边缘扩展的像素数
	 */
	public int expandPixels;
	public double minScale;
	public double maxScale;
	public String[] searchFields;
}
