/*
 * A serializable pair of image output settings: the output format and a transparency flag.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 图片输出选项
 */
public class ImageOutputOption implements Serializable {
	private static final long serialVersionUID = 8722403637745541178L;
	public OutputFormat format;
	public boolean transparent;
}
