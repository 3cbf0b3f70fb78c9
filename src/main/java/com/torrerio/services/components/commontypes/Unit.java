/*
 * Length units for coordinates and scale conversion, such as MapParameter.coordUnit.
 */
package com.torrerio.services.components.commontypes;

/**
 * @Function: 长度单位枚举
 */
public enum Unit {
	METER,
	DEGREE,
	KILOMETER,
	INCH,
	FOOT,
	MILE
}
