/*
 * A serializable request for a symbol resource image: the symbol kind, the image size in pixels,
 * output options and a style.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 符号资源参数
 */
public class ResourceParameter implements Serializable {
	private static final long serialVersionUID = 4021578313356247624L;
	public ResourceType type;
	/**
	 * 图片宽度，单位像素
	 */
	public int width;
	/**
	 * 图片高度，单位像素
	 */
	public int height;
	public ImageOutputOption outputOption;
	public Style style;
}
