package com.torrerio.services.components.commontypes;

/**
 * @Function: 图层类型
 */
public enum LayerType {
	/**
	 * UGC 图层
	 */
	UGC
}
