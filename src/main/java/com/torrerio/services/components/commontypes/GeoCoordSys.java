/*
 * A geographic coordinate system described by its names, spheroid axis and flattening, and prime
 * meridian. equals and hashCode both go through the Commons Lang builders over all seven fields,
 * so two instances holding identical values behave as the same key in hash-based collections.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @Function: 地理坐标系，单位为度
 */
public class GeoCoordSys implements Serializable {
	private static final long serialVersionUID = 3395316651950862766L;
	public String name;
	public String datumName;
	public String spheroidName;
	/**
	 * 椭球长半轴，单位米
	 */
	public double axis;
	/**
	 * 椭球扁率，正球体为 0
	 */
	public double flatten;
	public String primeMeridianName;
	/**
	 * 中央经线的经度
	 */
	public double primeMeridian;

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(obj instanceof GeoCoordSys)) {
			return false;
		}
		GeoCoordSys rhs = (GeoCoordSys) obj;
		// EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN while 0.0 and
		// -0.0 differ, and there is no tolerance for rounding.
		return new EqualsBuilder().append(this.name, rhs.name).append(this.datumName, rhs.datumName)
				.append(this.spheroidName, rhs.spheroidName).append(this.axis, rhs.axis)
				.append(this.flatten, rhs.flatten).append(this.primeMeridianName, rhs.primeMeridianName)
				.append(this.primeMeridian, rhs.primeMeridian).isEquals();
	}

	@Override
	public int hashCode() {
		// This must hash exactly the fields equals compares; a field added to one of them has to
		// be added to the other.
		return new HashCodeBuilder(2035, 2037).append(this.name).append(this.datumName).append(this.spheroidName)
				.append(this.axis).append(this.flatten).append(this.primeMeridianName).append(this.primeMeridian)
				.toHashCode();
	}
}
