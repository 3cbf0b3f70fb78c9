/*
 * Dataset kinds a DatasetInfo records: point, line, region, text, network, network node, grid and
 * image.
 */
package com.torrerio.services.components.commontypes;

/**
 * @Function: 数据集类型枚举
 */
public enum DatasetType {
	POINT,
	LINE,
	REGION,
	TEXT,
	/**
	 * 网络数据集
	 */
	NETWORK,
	/**
	 * 网络数据集的结点
	 */
	NETWORKPOINT,
	/**
	 * 栅格数据集
	 */
	GRID,
	/**
	 * 影像数据集
	 */
	IMAGE
}
