/*
 * A serializable holder for the array of features in one result set.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 记录集
 */
public class Recordset implements Serializable {
	private static final long serialVersionUID = 7375021359745634915L;
	public Feature[] features;
}
