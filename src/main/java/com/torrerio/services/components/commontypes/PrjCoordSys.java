/*
 * A projected coordinate system made of its kind, EPSG code, unit, underlying geographic system
 * and projection. The copy constructor copies the three plain fields and shares the two object
 * fields. equals and hashCode cover all five fields and delegate to the value equality of
 * GeoCoordSys and Projection.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @Function: 投影坐标系
 */
public class PrjCoordSys implements Serializable {
	private static final long serialVersionUID = -5206214540781227851L;
	public PrjCoordSysType type;
	/**
	 * An int, so an unset code reads 0.
	 */
	public int epsgCode;
	public Unit coordUnit;
	/**
	 * 地理坐标系，投影坐标系时为其所基于的地理坐标系
	 */
	public GeoCoordSys coordSystem;
	public Projection projection;

	public PrjCoordSys() {
	}

	/**
	 * The geographic system and projection are shared with the source.
	 */
	public PrjCoordSys(PrjCoordSys prjCoordSys) {
		this.type = prjCoordSys.type;
		this.epsgCode = prjCoordSys.epsgCode;
		this.coordUnit = prjCoordSys.coordUnit;
		// Shared, not copied: editing the copy's geographic system also edits the source's.
		this.coordSystem = prjCoordSys.coordSystem;
		this.projection = prjCoordSys.projection;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PrjCoordSys)) {
			return false;
		}
		PrjCoordSys rhs = (PrjCoordSys) obj;
		// A copy always equals its source, because the shared objects compare equal to themselves.
		return new EqualsBuilder().append(this.type, rhs.type).append(this.epsgCode, rhs.epsgCode)
				.append(this.coordUnit, rhs.coordUnit).append(this.coordSystem, rhs.coordSystem)
				.append(this.projection, rhs.projection).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields equals compares, so equal systems hash alike.
		return new HashCodeBuilder(2031, 2033).append(this.type).append(this.epsgCode).append(this.coordUnit)
				.append(this.coordSystem).append(this.projection).toHashCode();
	}
}
