package com.torrerio.services.components.commontypes;

/**
 * @Function: 坐标系类型枚举
 */
public enum PrjCoordSysType {
	/**
	 * 平面坐标系，无地理参考
	 */
	PCS_NON_EARTH,
	/**
	 * 经纬度坐标系
	 */
	PCS_EARTH_LONGITUDE_LATITUDE,
	/**
	 * 投影坐标系
	 */
	PCS_USER_DEFINED
}
