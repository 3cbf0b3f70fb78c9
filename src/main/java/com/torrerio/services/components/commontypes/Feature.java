/*
 * A serializable feature: a Geometry plus field names and field values kept as string arrays, and
 * an integer ID read and written through getID and setID.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 要素，由几何对象和属性字段组成
 */
public class Feature implements Serializable {
	private static final long serialVersionUID = 4520361271387916238L;
	public String[] fieldNames;
	public String[] fieldValues;
	public Geometry geometry;
	/**
	 * -1 until an ID is set.
	 */
	private int id = -1;

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}
}
