/*
 * A map layer tied to one dataset that adds the dataset's description and a display filter string.
 */
package com.torrerio.services.components.commontypes;

/**
 * @Function: 基于数据集的 UGC 图层
 */
public class UGCLayer extends UGCMapLayer {
	private static final long serialVersionUID = -5937108625447392163L;
	public DatasetInfo datasetInfo;
	/**
	 * 显示过滤条件
	 */
	public String displayFilter;
}
