/*
 * A geometry stored as a type, one flat point array and a parts array holding each part's point
 * count. The copy constructor gives a copy that shares no arrays or points with its source, and
 * getBounds scans all points for their extent.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 几何对象，由点串和各部分的点数组成
 */
public class Geometry implements Serializable {
	private static final long serialVersionUID = -1532285632476263548L;
	public GeometryType type;
	public Point2D[] points;
	/**
	 * 每一部分的点数
	 */
	public int[] parts;

	public Geometry() {
	}

	/**
	 * The copy gets its own point and parts arrays, and its own points.
	 */
	public Geometry(Geometry geometry) {
		this.type = geometry.type;
		if (geometry.points != null) {
			this.points = new Point2D[geometry.points.length];
			for (int i = 0; i < geometry.points.length; i++) {
				Point2D point = geometry.points[i];
				// A null slot stays null instead of failing, so the copy keeps the source's gaps
				// at the same indexes.
				this.points[i] = point == null ? null : new Point2D(point.x, point.y);
			}
		}
		if (geometry.parts != null) {
			// Cloning an int array copies every value, so editing the copy's part counts leaves
			// the source alone.
			this.parts = geometry.parts.clone();
		}
	}

	/**
	 * The extent of the points, or null when there are none.
	 */
	public Rectangle2D getBounds() {
		// Without points there is no extent, so callers get null rather than an empty or inverted
		// rectangle.
		if (points == null || points.length == 0) {
			return null;
		}
		// Each side starts at the opposite extreme so the first point sets all four;
		// -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double.
		double left = Double.MAX_VALUE;
		double bottom = Double.MAX_VALUE;
		double right = -Double.MAX_VALUE;
		double top = -Double.MAX_VALUE;
		// For points (1,5) and (3,2) the loop ends with left 1, bottom 2, right 3 and top 5.
		for (Point2D point : points) {
			left = Math.min(left, point.x);
			bottom = Math.min(bottom, point.y);
			right = Math.max(right, point.x);
			top = Math.max(top, point.y);
		}
		return new Rectangle2D(left, bottom, right, top);
	}
}
