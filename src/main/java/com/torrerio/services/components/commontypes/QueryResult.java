/*
 * A serializable query result that wraps an array of recordsets.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 查询结果，每个记录集对应一个图层
 */
public class QueryResult implements Serializable {
	private static final long serialVersionUID = -2431528203936431585L;
	public Recordset[] recordsets;
}
