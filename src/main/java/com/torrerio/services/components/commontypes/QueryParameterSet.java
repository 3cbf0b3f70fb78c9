/*
 * A serializable wrapper around an array of per-layer query parameters.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 查询参数集
 */
public class QueryParameterSet implements Serializable {
	private static final long serialVersionUID = 2617408913326385737L;
	public QueryParameter[] queryParams;
}
