package com.torrerio.services.components.commontypes;

/**
 * @Function: 要素几何对象类型枚举
 */
public enum GeometryType {
	/**
	 * 未定义类型
	 */
	UNKNOWN,
	/**
	 * 二维点
	 */
	POINT,
	/**
	 * 二维线
	 */
	LINE,
	/**
	 * 二维面
	 */
	REGION,
	/**
	 * 文本
	 */
	TEXT,
	/**
	 * LineM 几何
	 */
	LINEM,
	/**
	 * 三维点
	 */
	POINT3D,
	/**
	 * 三维线
	 */
	LINE3D,
	/**
	 * 三维面
	 */
	REGION3D,
	/**
	 * 弧段
	 */
	ARC,
	/**
	 * B样条线段
	 */
	BSPLINE,
	/**
	 * Cardinal 样条曲线
	 */
	CARDINAL,
	/**
	 * 椭圆弦段
	 */
	CHORD,
	/**
	 * 圆
	 */
	CIRCLE,
	/**
	 * 三维圆
	 */
	CIRCLE3D,
	/**
	 * Bezier 曲线
	 */
	CURVE,
	/**
	 * 椭圆
	 */
	ELLIPSE,
	/**
	 * 椭圆弧段
	 */
	ELLIPTICARC,
	/**
	 * 椭圆扇形
	 */
	PIE,
	/**
	 * 矩形
	 */
	RECTANGLE,
	/**
	 * 圆角矩形
	 */
	ROUNDRECTANGLE,
	/**
	 * 三维模型几何
	 */
	GEOMODEL,
	/**
	 * 三维模型几何
	 */
	GEOMODEL3D,
	/**
	 * 复合型三维模型几何
	 */
	GEOCOMPOUND,
	/**
	 * 点（EPS图形点）
	 */
	POINTEPS,
	/**
	 * 线（EPS图形线）
	 */
	LINEEPS,
	/**
	 * 多边形（EPS图形多边形）
	 */
	REGIONEPS,
	/**
	 * 文本（EPS图形文本）
	 */
	TEXTEPS,
	/**
	 * 点图形
	 */
	GRAPHICOBJECT,
	/**
	 * 球体
	 */
	GEOSPHERE,
	/**
	 * 长方体
	 */
	GEOBOX,
	/**
	 * 广告牌
	 */
	GEOBILLBOARD,
	/**
	 * 椭球
	 */
	GEOELLIPSOID,

	/**
	 * 圆锥
	 */
	GEOCONE,
	/**
	 * 圆柱
	 */
	GEOCYLINDER
}
