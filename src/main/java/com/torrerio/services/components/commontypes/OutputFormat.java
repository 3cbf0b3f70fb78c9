/*
 * Output formats for rendered images and tiles, from raster formats to MVT.
 */
package com.torrerio.services.components.commontypes;

/**
 * @Function: 输出格式枚举
 */
public enum OutputFormat {
	PNG,
	JPG,
	BMP,
	GIF,
	/**
	 * Mapbox 矢量瓦片
	 */
	MVT
}
