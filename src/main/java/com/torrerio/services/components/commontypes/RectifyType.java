package com.torrerio.services.components.commontypes;

/**
 * @Function: 地图参数的纠正方式
 */
public enum RectifyType {
	/**
	 * 以可视范围为准，计算中心点和比例尺
	 */
	BYVIEWBOUNDS,
	/**
	 * 以中心点和比例尺为准，计算可视范围
	 */
	BYCENTERANDMAPSCALE
}
