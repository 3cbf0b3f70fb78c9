/*
 * A style holding marker size and line width, with value equality on both through the Commons Lang
 * builders.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @Function: 风格
 */
public class Style implements Serializable {
	private static final long serialVersionUID = -6306313712640536839L;
	/**
	 * 符号大小，单位毫米
	 */
	public double markerSize;
	/**
	 * 线宽，单位毫米
	 */
	public double lineWidth;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Style)) {
			return false;
		}
		Style rhs = (Style) obj;
		// Both sizes compare exactly by bit pattern, so 0.1+0.2 does not equal 0.3.
		return new EqualsBuilder().append(this.markerSize, rhs.markerSize).append(this.lineWidth, rhs.lineWidth)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same two sizes equals compares.
		return new HashCodeBuilder(2023, 2025).append(this.markerSize).append(this.lineWidth).toHashCode();
	}
}
