package com.torrerio.services.datastore.commontypes;

/**
 * @Function: 数据源类型枚举
 */
public enum DataStoreType {
	/**
	 * 机器学习模型
	 */
	MLMODEL
}
