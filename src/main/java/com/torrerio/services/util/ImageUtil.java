/*
 * Static helper that builds a single-colour image by filling the whole raster with one colour.
 */
package com.torrerio.services.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * 图片辅助类
 */
public final class ImageUtil {
	private ImageUtil() {
	}

	/**
	 * An opaque RGB image filled with the colour.
	 */
	public static BufferedImage getPureColorNoAlphaImage(int width, int height, Color color) {
		// TYPE_INT_RGB stores no alpha, so a translucent colour is blended over the image's
		// initial black; a width or height of zero or less makes BufferedImage throw.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.createGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();
		return image;
	}
}
