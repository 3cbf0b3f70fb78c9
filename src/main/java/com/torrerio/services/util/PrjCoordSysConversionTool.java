/*
 * Builds and inspects coordinate system objects and writes geographic ones as WKT 1 text.
 * getWGS1984 returns a fresh system on each call, and toWKT uses isGCS to decide whether a GEOGCS
 * string can be built.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.GeoCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Unit;

/**
 * 坐标系与 WKT 之间的转换工具
 */
public final class PrjCoordSysConversionTool {
	private PrjCoordSysConversionTool() {
	}

	public static boolean isGCS(PrjCoordSys prjCoordSys) {
		// The constant comes first, so a null type gives false; a null prjCoordSys still throws
		// NullPointerException.
		return PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prjCoordSys.type);
	}

	/**
	 * WGS 1984 经纬度坐标系（EPSG:4326）
	 */
	public static PrjCoordSys getWGS1984() {
		// New objects are built on every call, so a caller may change the result without affecting
		// other callers.
		GeoCoordSys geoCoordSys = new GeoCoordSys();
		geoCoordSys.name = "GCS_WGS_1984";
		geoCoordSys.datumName = "D_WGS_1984";
		geoCoordSys.spheroidName = "WGS_1984";
		geoCoordSys.axis = 6378137;
		// This stores the flattening itself, about 0.00335, which toWKT inverts back to about
		// 298.257.
		geoCoordSys.flatten = 1 / 298.257223563;
		geoCoordSys.primeMeridianName = "Greenwich";
		geoCoordSys.primeMeridian = 0;
		PrjCoordSys prjCoordSys = new PrjCoordSys();
		prjCoordSys.type = PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE;
		prjCoordSys.epsgCode = 4326;
		prjCoordSys.coordUnit = Unit.DEGREE;
		prjCoordSys.coordSystem = geoCoordSys;
		return prjCoordSys;
	}

	/**
	 * The WKT 1 GEOGCS of a geographic system, built from its own fields. Null when there is no
	 * system, no geographic system, or a projected one, whose projection parameters PrjCoordSys
	 * does not hold: callers then use the EPSG code.
	 */
	public static String toWKT(PrjCoordSys prjCoordSys) {
		if (prjCoordSys == null || prjCoordSys.coordSystem == null || !isGCS(prjCoordSys)) {
			return null;
		}
		GeoCoordSys geoCoordSys = prjCoordSys.coordSystem;
		// WKT 1 writes the inverse flattening, and 0 for a sphere.
		double inverseFlattening = geoCoordSys.flatten == 0 ? 0 : 1 / geoCoordSys.flatten;
		// The unit is always written as degree, whatever coordUnit holds; for the WGS 1984 system
		// the text begins GEOGCS["GCS_WGS_1984",DATUM["D_WGS_1984",SPHEROID["WGS_1984",...
		return "GEOGCS[\"" + geoCoordSys.name + "\",DATUM[\"" + geoCoordSys.datumName + "\",SPHEROID[\""
				+ geoCoordSys.spheroidName + "\"," + geoCoordSys.axis + "," + inverseFlattening + "]],PRIMEM[\""
				+ geoCoordSys.primeMeridianName + "\"," + geoCoordSys.primeMeridian
				+ "],UNIT[\"Degree\",0.0174532925199433]]";
	}
}
