/*
 * A serializable map layer with names, visibility and query flags, bounds, a type and nested
 * sub-layers. copy returns an independent deep copy of the whole layer tree.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

/**
 * @Function: 图层
 */
public class Layer implements Serializable {
	private static final long serialVersionUID = -2749063925519862498L;
	public String name;
	public String caption;
	public String description;
	public boolean visible;
	public boolean queryable;
	public Rectangle2D bounds;
	public LayerType type;
	/**
	 * 子图层集合
	 */
	public LayerCollection subLayers;

	/**
	 * A deep copy of this layer, of the same runtime class, sub-layers included.
	 */
	public Layer copy() {
		// SerializationUtils.clone writes and reads back the whole object graph, subclass fields
		// included, so every referenced object must be serializable or this throws
		// SerializationException.
		return SerializationUtils.clone(this);
	}
}
