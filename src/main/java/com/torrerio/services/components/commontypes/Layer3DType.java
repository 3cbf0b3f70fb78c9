package com.torrerio.services.components.commontypes;

/**
 * @Function: 三维图层类型枚举
 */
public enum Layer3DType {
	/**
	 * 模型图层
	 */
	MODEL
}
