/*
 * A dataset layer that also carries a Theme.
 */
package com.torrerio.services.components.commontypes;

/**
 * @Function: UGC 专题图层
 */
public class UGCThemeLayer extends UGCLayer {
	private static final long serialVersionUID = -8853201573310268144L;
	public Theme theme;
}
