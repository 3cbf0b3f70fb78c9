/*
 * A Layer subclass that adds a minimum and a maximum visible scale.
 */
package com.torrerio.services.components.commontypes;

/**
 * @Function: UGC 地图图层
 */
public class UGCMapLayer extends Layer {
	private static final long serialVersionUID = 3182736489913427713L;
	/**
	 * 最小可见比例尺
	 */
	public double minScale;
	/**
	 * 最大可见比例尺
	 */
	public double maxScale;
}
