/*
 * A mutable two-dimensional point with value equality on x and y through the Commons Lang
 * builders.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @Function: 二维点
 */
public class Point2D implements Serializable {
	private static final long serialVersionUID = 2857323713916425491L;
	public double x;
	public double y;

	public Point2D() {
	}

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Point2D)) {
			return false;
		}
		Point2D rhs = (Point2D) obj;
		// Coordinates compare by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ.
		return new EqualsBuilder().append(this.x, rhs.x).append(this.y, rhs.y).isEquals();
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder requires odd seeds. Changing x or y after using a point as a hash key
		// loses it in that collection.
		return new HashCodeBuilder(2011, 2013).append(this.x).append(this.y).toHashCode();
	}
}
