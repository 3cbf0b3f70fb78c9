package com.torrerio.services.components.commontypes;

/**
 * @Function: 专题图类型枚举
 */
public enum ThemeType {
	/**
	 * 标签专题图
	 */
	LABEL,
	/**
	 * 分段专题图
	 */
	RANGE
}
