/*
 * Converts points, JTS geometries, service geometries and rectangles between coordinate systems
 * using GeoTools. Each PrjCoordSys becomes a GeoTools CRS by parsing its WKT, with a zero TOWGS84
 * datum shift inserted when none is present, and falls back to its EPSG code. A TransformParameter
 * then bundles the math transform with both axis orders, so transformPoint can swap x and y for
 * latitude-first systems. When a CRS or transform cannot be resolved, conversions return the input
 * unchanged or null rather than throwing. Other helpers give extents per EPSG code, proj4 strings
 * read from a classpath resource, and square index bounds for a target system.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.geotools.geometry.DirectPosition2D;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.geotools.referencing.operation.DefaultCoordinateOperationFactory;
import org.locationtech.jts.geom.Geometry;
import org.opengis.geometry.Envelope;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 坐标转换工具
 */

public final class CoordinateConversionTool {
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = loggerFactory.getLocLogger(CoordinateConversionTool.class);

	/**
	 * Used with find(), so the match may sit anywhere in the string: both "EPSG:4326" and
	 * "urn:ogc:def:crs:EPSG::4326" match, case-insensitively.
	 */
	private static final String epsg4326RegexText = "epsg:.*4326";
	private static final Pattern epsg4326Pattern = Pattern.compile(epsg4326RegexText, Pattern.CASE_INSENSITIVE);

	private CoordinateConversionTool() {
	}

	/**
	 * Carries each side's axis order next to the transform, because a CRS decoded from EPSG may
	 * list latitude first and transformPoint must know whether to swap coordinates on the way in
	 * and on the way out.
	 */
	private static class TransformParameter {
		MathTransform transform;
		CRS.AxisOrder sourceAxisOrder;
		CRS.AxisOrder targetAxisOrder;
	}

	/**
	 * Returns null when either system cannot be resolved or no transform is found. The finally
	 * block clears GeoTools thread-locals on every path, including the early return.
	 */
	private static TransformParameter getTransformParameter(PrjCoordSys sourceCoorSys, PrjCoordSys targetCoordSys) {
		TransformParameter mathTransform = null;

		try {
			CoordinateReferenceSystem sourceCRS = toCoordinateReferenceSystem(sourceCoorSys);
			CoordinateReferenceSystem targetCRS = toCoordinateReferenceSystem(targetCoordSys);
			if (sourceCRS == null || targetCRS == null) {
				logger.debug(resourceManager.getMessage("CoordinateConversionTool.getMathTransform", new Object[] {
						PrjCoordSysConversionTool.toWKT(sourceCoorSys), PrjCoordSysConversionTool.toWKT(targetCoordSys) }));
				return mathTransform;
			}

			try {
				mathTransform = findTransformParameter(sourceCRS, targetCRS);
			} catch (FactoryException e) {
				logger.debug(resourceManager.getMessage("CoordinateConversionTool.getMathTransform", new Object[] {
						PrjCoordSysConversionTool.toWKT(sourceCoorSys), PrjCoordSysConversionTool.toWKT(targetCoordSys) }));
			}
		} finally {
			CRS.cleanupThreadLocals();
		}
		return mathTransform;
	}

	/**
	 * 根据EPSG代码转换点。
	 *
	 * @param sourceCodeEPSG 输入信息坐标系EPSG代码。
	 * @param targetCodeEPSG 目标坐标系EPSG代码。
	 * @param point 坐标转换的点。
	 * @return 坐标转换后的点。
	 */
	public static Point2D convertPointByEpsg(int sourceCodeEPSG, int targetCodeEPSG, Point2D point) {
		// A code of zero or below is never decoded, so that side stays null and the method returns
		// null. A transform failure for the point also ends in null.
		CoordinateReferenceSystem sourceCRS = null;
		CoordinateReferenceSystem targetCRS = null;
		try {
			if (sourceCodeEPSG > 0) {
				sourceCRS = decodeEpsgCrs(sourceCodeEPSG);
			}
			if (targetCodeEPSG > 0) {
				targetCRS = decodeEpsgCrs(targetCodeEPSG);
			}
			if (sourceCRS == null || targetCRS == null) {
				logger.debug(resourceManager.getMessage("CoordinateConversionTool.getMathTransformByEpsg", new Object[] {
						sourceCodeEPSG, targetCodeEPSG }));
				return null;
			}

			try {
				TransformParameter transformParam = findTransformParameter(sourceCRS, targetCRS);
				return transformPoint(point, transformParam);
			} catch (FactoryException e) {
				logger.debug(resourceManager.getMessage("CoordinateConversionTool.getMathTransformByEpsg", new Object[] {
						sourceCodeEPSG, targetCodeEPSG }));
			} catch (MismatchedDimensionException | TransformException e) {
				logger.debug(Tool.getExceptionMsg(
						resourceManager.getMessage("CoordinateConversionTool.convert.tranFormPoint", point.x, point.y), e));
			}
			return null;
		} finally {
			CRS.cleanupThreadLocals();
		}
	}

	private static TransformParameter findTransformParameter(CoordinateReferenceSystem sourceCRS,
			CoordinateReferenceSystem targetCRS) throws FactoryException {
		// Lenient mode lets GeoTools build a transform even when datum-shift information is
		// missing, instead of throwing FactoryException.
		MathTransform transformer = CRS.findMathTransform(sourceCRS, targetCRS, true);
		TransformParameter params = new TransformParameter();
		params.transform = transformer;
		params.sourceAxisOrder = CRS.getAxisOrder(sourceCRS);
		params.targetAxisOrder = CRS.getAxisOrder(targetCRS);
		return params;
	}

	/**
	 * 将JTS几何对象从源坐标系转换到目标坐标系。
	 * @param sourceGeom 需要转换的几何对象。
	 * @param sourcePrjCoordSys 原始的坐标系统。
	 * @param targetPrjCoordSys 目标的坐标系统。
	 * @return 转换后的几何对象，无法转换时返回原几何对象。
	 */
	public static Geometry convert(Geometry sourceGeom, PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys) {
		// Unlike the service-geometry overload, this path does no axis swapping and uses a
		// non-lenient transform; every failure hands back sourceGeom itself.
		if (targetPrjCoordSys == null || sourcePrjCoordSys == null) {
			return sourceGeom;
		}

		CoordinateReferenceSystem sourceCRS = toCoordinateReferenceSystem(sourcePrjCoordSys);
		CoordinateReferenceSystem targetCRS = toCoordinateReferenceSystem(targetPrjCoordSys);

		if (sourceCRS == null || targetCRS == null) {
			logger.debug("CRS is null");
			return sourceGeom;
		} else {
			try {
				return JTS.transform(sourceGeom, CRS.findMathTransform(sourceCRS, targetCRS));
			} catch (FactoryException e) {
				logger.debug(e.getMessage());
			} catch (MismatchedDimensionException e) {
				logger.debug(e.getMessage());
			} catch (TransformException e) {
				logger.debug(e.getMessage());
			}
			return sourceGeom;
		}
	}

	/**
	 * For example, with a latitude-first source, the point x=116, y=39 is fed in as (39, 116); if
	 * the target is east-north, the output position is copied across unchanged.
	 */
	private static Point2D transformPoint(Point2D sourcePoint, TransformParameter params)
			throws MismatchedDimensionException, TransformException {
		DirectPosition2D sPosition = null;
		if (CRS.AxisOrder.NORTH_EAST.equals(params.sourceAxisOrder)) {
			sPosition = new DirectPosition2D(sourcePoint.y, sourcePoint.x);
		} else {
			sPosition = new DirectPosition2D(sourcePoint.x, sourcePoint.y);
		}
		DirectPosition2D dPosition = new DirectPosition2D();
		params.transform.transform(sPosition, dPosition);
		sPosition = null;

		Point2D retPoint = null;
		if (CRS.AxisOrder.NORTH_EAST.equals(params.targetAxisOrder)) {
			retPoint = new Point2D(dPosition.y, dPosition.x);
		} else {
			retPoint = new Point2D(dPosition.x, dPosition.y);
		}
		return retPoint;
	}

	/**
	 * WKT is tried first; the EPSG code is used only when the WKT is absent or cannot be parsed,
	 * and a code of zero or below yields null.
	 */
	private static CoordinateReferenceSystem toCoordinateReferenceSystem(PrjCoordSys coordSys) {
		CoordinateReferenceSystem crs = null;

		crs = parseWktCrs(PrjCoordSysConversionTool.toWKT(coordSys));
		if (crs != null) {
			return crs;
		}

		if (coordSys.epsgCode <= 0) {
			return null;
		}
		return decodeEpsgCrs(coordSys.epsgCode);
	}

	/**
	 * Decodes without forcing longitude-first order, so the axis order follows the EPSG
	 * definition; getEnvelope passes true instead. An unknown code gives null.
	 */
	private static CoordinateReferenceSystem decodeEpsgCrs(int epsg) {
		try {
			return CRS.decode("EPSG:" + epsg);
		} catch (FactoryException e) {
			return null;
		}
	}

	/**
	 * Only when no TOWGS84 appears anywhere (case-insensitive) is the zero shift inserted, right
	 * after the first '[' following the first DATUM keyword. For example, DATUM["X",SPHEROID[...]]
	 * becomes DATUM[TOWGS84[0,0,0,0,0,0,0],"X",SPHEROID[...]]. A DATUM at index 0 fails the pos >
	 * 0 test and is left as is.
	 */
	private static CoordinateReferenceSystem parseWktCrs(String wkt) {
		if (wkt == null) {
			return null;
		}
		try {
			String wktContent = wkt;

			String upperWkt = wkt.toUpperCase();
			if (upperWkt.indexOf("TOWGS84") < 0) {
				String towgs84 = "TOWGS84[0,0,0,0,0,0,0],";
				int pos = upperWkt.indexOf("DATUM");
				if (pos > 0) {
					pos = wktContent.indexOf('[', pos);
					String str0 = wktContent.substring(0, pos + 1);
					String str1 = wktContent.substring(pos + 1);
					wktContent = str0 + towgs84 + str1;
				}
			}
			return CRS.parseWKT(wktContent);
		} catch (NoSuchAuthorityCodeException e) {
			return null;
		} catch (FactoryException e) {
			return null;
		}
	}

	/**
	 * Raises the level of the GeoTools operation-factory logger to SEVERE for the whole process;
	 * it runs again on each service-geometry conversion.
	 */
	private static void suppressGeoToolsLogging() {
		DefaultCoordinateOperationFactory.LOGGER.setLevel(Level.SEVERE);
	}

	/**
	 * Geometry对象和Geometries对象都调用此方法来进行坐标转换。
	 *
	 * @param geometry 需要转换的geometry。
	 * @param sourcePrjCoordSys 原始的坐标系统。
	 * @param targetPrjCoordSys 目标的坐标系统。
	 * @return 进行坐标转换后的结果。
	 */
	public static com.torrerio.services.components.commontypes.Geometry convert(
			com.torrerio.services.components.commontypes.Geometry geometry, PrjCoordSys sourcePrjCoordSys,
			PrjCoordSys targetPrjCoordSys) {
		suppressGeoToolsLogging();

		if (null == geometry) {
			return null;
		}

		// A source or target that is missing, has no coordSystem, or is non-earth makes the method
		// return the same geometry instance unconverted.
		if (sourcePrjCoordSys == null || sourcePrjCoordSys.coordSystem == null
				|| sourcePrjCoordSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
			return geometry;
		}
		if (targetPrjCoordSys == null || targetPrjCoordSys.coordSystem == null
				|| PrjCoordSysType.PCS_NON_EARTH.equals(targetPrjCoordSys.type)) {
			return geometry;
		}

		// Equal positive EPSG codes skip the work. When both codes are zero, conversion still goes
		// ahead through WKT.
		if (sourcePrjCoordSys.epsgCode == targetPrjCoordSys.epsgCode && sourcePrjCoordSys.epsgCode > 0) {
			return geometry;
		}

		com.torrerio.services.components.commontypes.Geometry desGeometry = new com.torrerio.services.components.commontypes.Geometry(
				geometry);
		// The transform is looked up after the copy is made; a null transform discards the copy
		// and returns the original.
		TransformParameter transformParams = getTransformParameter(sourcePrjCoordSys, targetPrjCoordSys);
		if (transformParams == null) {
			return geometry;
		}

		// A geometry without points still comes back as the copy, not the original.
		if (null == geometry.points) {
			return desGeometry;
		}

		List<Point2D> points = new ArrayList<Point2D>();
		for (Point2D sourcePoint : desGeometry.points) {
			try {
				// Applies only for exactly 4326 to 3857: latitudes beyond the Web Mercator limit
				// are clamped, so y=90 becomes 85.05112877980659, because the pole cannot be
				// projected.
				if (4326 == sourcePrjCoordSys.epsgCode && 3857 == targetPrjCoordSys.epsgCode) {
					// 若从wgs84转到web墨卡托，在维度上纠偏到85.05112877980659或-85.05112877980659
					if (sourcePoint.y > 85.05112877980659) {
						sourcePoint.y = 85.05112877980659;
					}
					if (sourcePoint.y < -85.05112877980659) {
						sourcePoint.y = -85.05112877980659;
					}
				}
				// A point whose transform fails is logged and dropped, so the result can hold
				// fewer points than the input.
				points.add(transformPoint(sourcePoint, transformParams));
			} catch (MismatchedDimensionException e) {
				logger.debug(
						Tool.getExceptionMsg(resourceManager.getMessage("CoordinateConversionTool.convert.tranFormPoint",
								sourcePoint.x, sourcePoint.y), e));
			} catch (TransformException e) {
				logger.debug(
						Tool.getExceptionMsg(resourceManager.getMessage("CoordinateConversionTool.convert.tranFormPoint",
								sourcePoint.x, sourcePoint.y), e));
			}
		}

		// If every point failed, the original geometry is returned rather than an empty copy.
		if (points.size() == 0) {
			return geometry;
		}
		desGeometry.points = points.toArray(new Point2D[points.size()]);
		return desGeometry;
	}

	/**
	 * 改变矩形的坐标系统。
	 *
	 * @param bounds 原始的范围对象。
	 * @param sourcePrjCoordSys 原始的投影坐标系统。
	 * @param targetPrjCoordSys 目标的投影坐标系统。
	 * @return 重新计算的范围对象。
	 */
	public static Rectangle2D convert(Rectangle2D bounds, PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys) {
		if (bounds == null) {
			throw new IllegalArgumentException("bounds null");
		}

		// The rectangle becomes a REGION with corners in this order: bottom-left, bottom-right,
		// top-right, top-left. The result is the bounds of those four transformed corners.
		com.torrerio.services.components.commontypes.Geometry geoOld = new com.torrerio.services.components.commontypes.Geometry();
		geoOld.type = GeometryType.REGION;
		geoOld.points = new Point2D[4];
		geoOld.points[0] = new Point2D(bounds.getLeft(), bounds.getBottom());
		geoOld.points[1] = new Point2D(bounds.getRight(), bounds.getBottom());
		geoOld.points[2] = new Point2D(bounds.getRight(), bounds.getTop());
		geoOld.points[3] = new Point2D(bounds.getLeft(), bounds.getTop());
		com.torrerio.services.components.commontypes.Geometry geoNew = convert(geoOld, sourcePrjCoordSys,
				targetPrjCoordSys);
		// A conversion that returned no points leaves the original bounds.
		if (geoNew.points == null || geoNew.points.length <= 0) {
			return bounds;
		}
		Rectangle2D ret = geoNew.getBounds();
		// For a geographic target, a right edge that lands on -180 (within 1e-10) is moved to 180,
		// so a box reaching the antimeridian does not collapse or invert.
		if (PrjCoordSysConversionTool.isGCS(targetPrjCoordSys) && ret.getRight() <= -180.0 + 1e-10) {
			ret.setRight(180.0);
		}
		return ret;
	}

	/**
	 * 重新布置经纬度（仅在设置epsgCode:4326时需要支持该方法）
	 */
	public static void rectifyPointIfEPSG4326(Point2D p, String epsgCodeStr) {
		// Swaps x and y in place when the pattern is found; any other string leaves the point
		// untouched.
		Matcher matcher = epsg4326Pattern.matcher(epsgCodeStr);
		if (matcher.find()) {
			double x = p.x;
			p.x = p.y;
			p.y = x;
		}
	}

	/**
	 * 根据EPSG获取坐标系的范围。
	 * @param epsgCode EPSG代码。
	 * @return 该投影的最大范围。
	 */
	public static Rectangle2D getEnvelope(int epsgCode) {
		try {
			// 4326 and the Web Mercator aliases get fixed extents; 20037508.342789244 is the Web
			// Mercator half-extent in metres.
			if (epsgCode == 4326) {
				return new Rectangle2D(-180.0, -90.0, 180.0, 90.0);
			}

			if (epsgCode == 3857 || epsgCode == 102100 || epsgCode == 102113 || epsgCode == 900913) {
				final double mercatorMax = 20037508.342789244;
				return new Rectangle2D(-mercatorMax, -mercatorMax, mercatorMax, mercatorMax);
			}
			// Other codes are decoded longitude-first, so dimension 0 is easting or longitude. An
			// unknown or undecodable code is logged and yields null.
			CoordinateReferenceSystem sourceCRS = CRS.decode("EPSG:" + epsgCode, true);
			Envelope env = CRS.getEnvelope(sourceCRS);
			return new Rectangle2D(env.getMinimum(0), env.getMinimum(1), env.getMaximum(0),
					env.getMaximum(1));

		} catch (NoSuchAuthorityCodeException e) {
			logger.debug(e.getMessage());
		} catch (FactoryException e) {
			logger.debug(e.getMessage());
		}
		return null;
	}

	/**
	 * 获取EPSG的Proj4 字符串。
	 * @param code EPSG 代码
	 * @return EPSG 对应的 Proj4 字符串
	 */
	public static String getPrjParameterByEpsg(int code) {
		// Wrapping the code as "<4326>" keeps it from matching "<43260>". A line such as "<4326>
		// +proj=longlat +datum=WGS84 <>" gives "+proj=longlat +datum=WGS84".
		String epsgCode = "<" + String.valueOf(code) + ">";
		List<String> lines = new ArrayList<String>();
		try(InputStream input = Thread.currentThread().getContextClassLoader().getResourceAsStream("proj4/epsg");) {
			// The resource is read again on every call. When it is missing or cannot be read,
			// lines stays empty and the method returns "".
			if (input != null) {
				lines = IOUtils.readLines(input, "utf-8");
			} else {
				logger.warn(resourceManager.getMessage("CoordinateConversionTool.getPrjParameterByEpsg"));
			}
		} catch (IOException e) {
			// IO 异常，不再进行处理
			logger.warn(e.getMessage());
		}

		for (String line : lines) {
			if (line.startsWith(epsgCode)) {
				String result = line.substring(line.indexOf(epsgCode) + epsgCode.length(), line.lastIndexOf("<>"));
				return result.trim();
			}
		}
		return "";
	}

	/**
	 * 根据当前坐标系来计算出符合要求的边界范围
	 *
	 * @param desprj
	 *            目标坐标系
	 * @return 符合的边界范围
	 */
	public static Rectangle2D getIndexBounds(PrjCoordSys desprj) {
		// A longitude/latitude target keeps these default bounds, which are then squared below.
		Rectangle2D bounds = new Rectangle2D(-180, -90, 180, 90);

		if (desprj.type != PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
			if (desprj.projection == null) {
				throw new UnsupportedOperationException(
						"unsupport to get the bounds for plane without projection coordinate system!");
			}

			// Both Mercator types take the full square projected extent instead of sampling.
			if (desprj.projection.type == ProjectionType.PRJ_MERCATOR || desprj.projection.type == ProjectionType.PRJ_SPHERE_MERCATOR) {
				// 墨卡托投影直接采用整个投影范围作为边界
				final double maxCoordinate = 20037508.342789244;
				bounds.setLeft(-maxCoordinate);
				bounds.setTop(maxCoordinate);
				bounds.setRight(maxCoordinate);
				bounds.setBottom(-maxCoordinate);
			} else {
				PrjCoordSys wgs84 = PrjCoordSysConversionTool.getWGS1984();
				com.torrerio.services.components.commontypes.Geometry desGeo = new com.torrerio.services.components.commontypes.Geometry();
				desGeo.type = GeometryType.LINE;
				List<Point2D> points = new ArrayList<Point2D>();
				// Builds a 2-degree grid over the globe twice, first row by row and then column by
				// column: 181 × 91 = 16471 points per pass, 32942 in all. The duplicates do not
				// change the bounds, and points that fail to project are dropped by convert.
				int stepSize = 2;
				// 按纬线和经线方向生成经纬度网格点，投影后取其范围
				for (int y = 90; y >= -90; y -= stepSize) {
					for (int x = -180; x <= 180; x += stepSize) {
						points.add(new Point2D(x, y));
					}
				}
				for (int x = -180; x <= 180; x += stepSize) {
					for (int y = 90; y >= -90; y -= stepSize) {
						points.add(new Point2D(x, y));
					}
				}
				desGeo.points = points.toArray(new Point2D[]{});
				desGeo = convert(desGeo, wgs84, desprj);
				bounds = desGeo.getBounds();
			}
		}
		// Squares the bounds by growing only right and bottom. For example, -180,-90,180,90 gives
		// width 360 and height 180, so max is 360, right stays 180 and bottom becomes -90 - 180 =
		// -270.
		double max = Math.max(bounds.width(), Math.abs(bounds.height()));
		bounds.setRight(bounds.getRight() + (max - bounds.width()));
		bounds.setBottom(bounds.getBottom() - (max - Math.abs(bounds.height())));
		return bounds;
	}

}
