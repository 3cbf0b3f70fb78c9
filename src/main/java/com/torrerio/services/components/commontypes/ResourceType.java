package com.torrerio.services.components.commontypes;

/**
 * @Function: 符号资源类型枚举
 */
public enum ResourceType {
	/**
	 * 线符号
	 */
	SYMBOLLINE,
	/**
	 * 点符号
	 */
	SYMBOLMARKER,
	/**
	 * 填充符号
	 */
	SYMBOLFILL
}
