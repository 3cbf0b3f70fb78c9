/*
 * A serializable query against one layer: the layer name and an attribute filter string.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 图层查询参数
 */
public class QueryParameter implements Serializable {
	private static final long serialVersionUID = -7048616352296402934L;
	/**
	 * 图层名称
	 */
	public String name;
	/**
	 * 属性过滤条件
	 */
	public String attributeFilter;
}
