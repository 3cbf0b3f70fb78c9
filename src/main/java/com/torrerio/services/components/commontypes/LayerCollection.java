/*
 * A list of layers that adds lookup by layer name on top of ArrayList.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;

/**
 * @Function: 图层集合，可按名称查找图层
 */
public class LayerCollection extends ArrayList<Layer> {
	private static final long serialVersionUID = 5290853318811958442L;

	/**
	 * The first layer with this name, or null.
	 */
	public Layer get(String name) {
		for (Layer layer : this) {
			// Null entries and unnamed layers are skipped, so a null name never matches; with
			// duplicate names the earliest layer wins. This overloads ArrayList.get(int), so an
			// int argument still does positional access.
			if (layer != null && layer.name != null && layer.name.equals(name)) {
				return layer;
			}
		}
		return null;
	}
}
