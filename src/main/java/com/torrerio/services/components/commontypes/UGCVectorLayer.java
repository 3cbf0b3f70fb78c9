/*
 * A dataset layer that also carries a Style.
 */
package com.torrerio.services.components.commontypes;

/**
 * @Function: UGC 矢量图层
 */
public class UGCVectorLayer extends UGCLayer {
	private static final long serialVersionUID = 6046914253102384071L;
	public Style style;
}
