package com.torrerio.services.components.commontypes;

/**
 * @Function: 投影方式类型枚举
 */
public enum ProjectionType {
	/**
	 * 墨卡托投影
	 */
	PRJ_MERCATOR,
	/**
	 * 球面墨卡托投影
	 */
	PRJ_SPHERE_MERCATOR,
	/**
	 * 横轴墨卡托投影
	 */
	PRJ_TRANSVERSE_MERCATOR
}
