package com.torrerio.services.components.commontypes;

/**
 * @Function: 三维数据的查找方式
 */
public enum DataFindType {
	/**
	 * 按索引查找
	 */
	FINDBYINDEX,
	/**
	 * 按相对路径查找
	 */
	FINDBYPATH
}
