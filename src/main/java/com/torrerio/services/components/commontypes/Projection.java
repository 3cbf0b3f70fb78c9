/*
 * A projection identified only by its type; two instances with the same type, or both with a null
 * type, are equal and hash alike.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @Function: 投影方式
 */
public class Projection implements Serializable {
	private static final long serialVersionUID = -1127539506452302935L;
	public ProjectionType type;

	@Override
	public boolean equals(Object obj) {
		// instanceof is checked first, so null or another type returns false before the cast.
		return obj instanceof Projection && new EqualsBuilder().append(this.type, ((Projection) obj).type).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(2039, 2041).append(this.type).toHashCode();
	}
}
