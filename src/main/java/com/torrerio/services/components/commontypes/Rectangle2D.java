/*
 * A mutable geographic extent in map units given by left, bottom, right and top, with y growing
 * upward. It offers width, height, center and a validity test, plus value equality on its four
 * sides. MapParameter uses its copy constructor so that copied ranges share no state.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @Function: 地理范围，由左、下、右、上四个坐标确定
 */
public class Rectangle2D implements Serializable {
	private static final long serialVersionUID = -3617291486539371725L;
	private double left;
	private double bottom;
	private double right;
	private double top;

	/**
	 * The argument order is left, bottom, right, top, unlike Rectangle's left, top, right, bottom.
	 */
	public Rectangle2D(double left, double bottom, double right, double top) {
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
	}

	public Rectangle2D(Rectangle2D rectangle) {
		// Copies the four sides, so later setter calls on either rectangle do not affect the
		// other.
		this(rectangle.left, rectangle.bottom, rectangle.right, rectangle.top);
	}

	public double getLeft() {
		return left;
	}

	public void setLeft(double left) {
		this.left = left;
	}

	public double getBottom() {
		return bottom;
	}

	public void setBottom(double bottom) {
		this.bottom = bottom;
	}

	public double getRight() {
		return right;
	}

	public void setRight(double right) {
		this.right = right;
	}

	public double getTop() {
		return top;
	}

	public void setTop(double top) {
		this.top = top;
	}

	/**
	 * Negative when right lies left of left; call isValid first if that matters.
	 */
	public double width() {
		return right - left;
	}

	public double height() {
		return top - bottom;
	}

	/**
	 * Takes the midpoint of each axis; for example, (0,0,10,4) gives (5,2).
	 */
	public Point2D center() {
		return new Point2D((left + right) / 2, (bottom + top) / 2);
	}

	/**
	 * A range is valid when its right is not left of its left and its top not below its bottom.
	 */
	public boolean isValid() {
		// Degenerate extents with zero width or height still count as valid.
		return right >= left && top >= bottom;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Rectangle2D)) {
			return false;
		}
		Rectangle2D rhs = (Rectangle2D) obj;
		// Sides compare by exact bit pattern with no tolerance, so extents computed along
		// different paths may not be equal.
		return new EqualsBuilder().append(this.left, rhs.left).append(this.bottom, rhs.bottom)
				.append(this.right, rhs.right).append(this.top, rhs.top).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same four sides; changing a side through a setter changes the hash of a
		// rectangle already stored as a key.
		return new HashCodeBuilder(2015, 2017).append(this.left).append(this.bottom).append(this.right)
				.append(this.top).toHashCode();
	}
}
