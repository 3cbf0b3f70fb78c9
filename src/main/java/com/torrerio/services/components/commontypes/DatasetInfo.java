/*
 * A serializable record naming a dataset, its dataset type and the data source that holds it.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 数据集信息
 */
public class DatasetInfo implements Serializable {
	private static final long serialVersionUID = 1478220397355614087L;
	public String name;
	public DatasetType type;
	public String dataSourceName;
}
