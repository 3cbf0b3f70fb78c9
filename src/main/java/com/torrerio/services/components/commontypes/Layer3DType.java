package com.torrerio.services.components.commontypes;

/**
 * @Function: 三维图层类型枚举
 */
public enum Layer3DType {
	/**
	 * 影像图层
	 */
	IMAGEFILE,
	/**
	 * 地形图层
	 */
	TERRAINFILE,
	/**
	 * 模型图层
	 */
	MODEL
}
