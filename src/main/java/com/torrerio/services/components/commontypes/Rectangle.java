/*
 * A mutable integer pixel rectangle given by its left, top, right and bottom edges. Height is
 * bottom minus top, so y grows downward. It has value equality on all four edges.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @Function: 像素矩形，如地图的视口
 */
public class Rectangle implements Serializable {
	private static final long serialVersionUID = 6520964216353498471L;
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rectangle(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * The result is not clamped: right less than left gives a negative width, which
	 * MapParameter.rectify uses as it is.
	 */
	public int getWidth() {
		return right - left;
	}

	/**
	 * For example, top 0 and bottom 600 give a height of 600.
	 */
	public int getHeight() {
		return bottom - top;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Rectangle)) {
			return false;
		}
		Rectangle rhs = (Rectangle) obj;
		// Value equality on all four edges, so a viewer rebuilt by the MapParameter copy
		// constructor equals its source.
		return new EqualsBuilder().append(this.left, rhs.left).append(this.top, rhs.top)
				.append(this.right, rhs.right).append(this.bottom, rhs.bottom).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same four edges equals compares.
		return new HashCodeBuilder(2019, 2021).append(this.left).append(this.top).append(this.right)
				.append(this.bottom).toHashCode();
	}
}
