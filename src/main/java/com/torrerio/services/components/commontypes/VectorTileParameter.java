/*
 * A serializable vector tile request identified by a map name.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 矢量瓦片参数
 */
public class VectorTileParameter implements Serializable {
	private static final long serialVersionUID = 1962604730585424386L;
	/**
	 * 地图名称
	 */
	public String name;
}
