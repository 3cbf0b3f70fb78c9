/*
 * Describes a map request: layers, pixel viewer, visible and full extents, center and scale,
 * rendering flags and the coordinate system. The copy constructor takes a snapshot whose ranges,
 * scales and coordinate system can change without touching the source. rectify fills gaps from a
 * default parameter and brings viewBounds, center and scale into agreement. equals and hashCode
 * compare every field.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.TileTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @Function: 地图参数
 */
public class MapParameter implements Serializable {
	private static final long serialVersionUID = 8327051473390561164L;
	/**
	 * The copy constructor shares these Layer objects between copies.
	 */
	public List<Layer> layers;
	/**
	 * 地图视口，单位像素
	 */
	public Rectangle viewer;
	/**
	 * 地图可视范围
	 */
	public Rectangle2D viewBounds;
	/**
	 * 地图全幅范围
	 */
	public Rectangle2D bounds;
	public Point2D center;
	/**
	 * A value of 0 counts as unset, and rectify replaces it with the default scale.
	 */
	public double scale;
	/**
	 * rectify never reads this field; it derives its own dpi from the default map.
	 */
	public double dpi;
	public double[] visibleScales;
	public boolean visibleScalesEnabled;
	public boolean dynamicProjection;
	public boolean cacheEnabled;
	public boolean returnImage;
	public boolean overlapDisplayed;
	public OverlapDisplayedOptions overlapDisplayedOptions;
	public PrjCoordSys prjCoordSys;
	public Unit coordUnit;
	public ReturnType returnType;
	public String tileversion;
	/**
	 * Copied and compared, but rectify takes its mode as an argument instead of reading this
	 * field.
	 */
	public RectifyType rectifyType;

	public MapParameter() {
	}

	/**
	 * The copy holds its own layer list, ranges, center, viewer, scales and coordinate system; the
	 * layers themselves and the overlap options are shared.
	 */
	public MapParameter(MapParameter mapParameter) {
		if (mapParameter.layers != null) {
			// A new list holding the same Layer objects: adding or removing layers in the copy
			// leaves the source's list alone, but editing a layer shows in both.
			this.layers = new ArrayList<Layer>(mapParameter.layers);
		}
		if (mapParameter.viewer != null) {
			Rectangle viewer = mapParameter.viewer;
			// Rebuilt field by field because Rectangle has no copy constructor.
			this.viewer = new Rectangle(viewer.left, viewer.top, viewer.right, viewer.bottom);
		}
		if (mapParameter.viewBounds != null) {
			this.viewBounds = new Rectangle2D(mapParameter.viewBounds);
		}
		if (mapParameter.bounds != null) {
			this.bounds = new Rectangle2D(mapParameter.bounds);
		}
		if (mapParameter.center != null) {
			this.center = new Point2D(mapParameter.center.x, mapParameter.center.y);
		}
		if (mapParameter.visibleScales != null) {
			this.visibleScales = mapParameter.visibleScales.clone();
		}
		if (mapParameter.prjCoordSys != null) {
			// The PrjCoordSys copy still shares its GeoCoordSys and Projection with the source.
			this.prjCoordSys = new PrjCoordSys(mapParameter.prjCoordSys);
		}
		// Primitives and enums copy by value, and tileversion is an immutable String, so sharing
		// it is harmless.
		this.scale = mapParameter.scale;
		this.dpi = mapParameter.dpi;
		this.visibleScalesEnabled = mapParameter.visibleScalesEnabled;
		this.dynamicProjection = mapParameter.dynamicProjection;
		this.cacheEnabled = mapParameter.cacheEnabled;
		this.returnImage = mapParameter.returnImage;
		this.overlapDisplayed = mapParameter.overlapDisplayed;
		// Shared reference, so both parameters see changes made to these options.
		this.overlapDisplayedOptions = mapParameter.overlapDisplayedOptions;
		this.coordUnit = mapParameter.coordUnit;
		this.returnType = mapParameter.returnType;
		this.tileversion = mapParameter.tileversion;
		this.rectifyType = mapParameter.rectifyType;
	}

	/**
	 * Takes from defaultParam the viewer, coordinate system, unit and scale that this parameter
	 * lacks, and a missing center from the centre of its viewBounds. BYCENTERANDMAPSCALE then
	 * rebuilds viewBounds around the center for the viewer at the scale; BYVIEWBOUNDS derives
	 * center and scale from viewBounds. Scale and resolution are linked by the default map's dpi.
	 */
	public void rectify(MapParameter defaultParam, RectifyType rectifyType) {
		// The defaults assigned here are shared references, so changing the viewer or coordinate
		// system afterwards also changes the default parameter's objects.
		if (this.viewer == null) {
			this.viewer = defaultParam.viewer;
		}
		if (this.prjCoordSys == null) {
			this.prjCoordSys = defaultParam.prjCoordSys;
		}
		if (this.coordUnit == null) {
			this.coordUnit = defaultParam.coordUnit;
		}
		if (this.center == null) {
			// The fallback center is the center of the default's visible range.
			this.center = defaultParam.viewBounds.center();
		}
		// Only an exact 0 counts as missing.
		if (this.scale == 0) {
			this.scale = defaultParam.scale;
		}
		// The default map's resolution is its viewBounds width divided by its viewer width in
		// pixels; for example, 1000 map units over 500 pixels gives 2 units per pixel. Because
		// this line always runs, defaultParam must have viewBounds, a viewer with nonzero width, a
		// scale and a coordUnit even when this parameter needs no defaults.
		double dpi = TileTool.getDpiByScaleAndResolution(defaultParam.scale,
				defaultParam.viewBounds.width() / defaultParam.viewer.getWidth(), defaultParam.coordUnit);
		// The constant's equals is null-safe, so a null mode skips both branches, and only the
		// defaults above are applied.
		if (RectifyType.BYCENTERANDMAPSCALE.equals(rectifyType)) {
			double resolution = TileTool.scaleToResolution(this.scale, dpi, this.coordUnit);
			// Half the viewer's pixel size times map units per pixel gives the half-extent; an
			// 800x600 viewer at resolution 2 around center (0,0) yields viewBounds
			// (-800,-600,800,600).
			double halfWidth = this.viewer.getWidth() * resolution / 2;
			double halfHeight = this.viewer.getHeight() * resolution / 2;
			this.viewBounds = new Rectangle2D(this.center.x - halfWidth, this.center.y - halfHeight,
					this.center.x + halfWidth, this.center.y + halfHeight);
		} else if (RectifyType.BYVIEWBOUNDS.equals(rectifyType)) {
			// This branch needs this.viewBounds already set, and it replaces any center the caller
			// supplied.
			this.center = this.viewBounds.center();
			// Resolution here is this view's width per viewer pixel, for example 1600 units over
			// 800 pixels gives 2, turned back into a scale with the same dpi.
			this.scale = TileTool.resolutionToScale(this.viewBounds.width() / this.viewer.getWidth(), dpi,
					this.coordUnit);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof rejects null and unrelated types, and it also lets a subclass instance
		// compare equal.
		if (!(obj instanceof MapParameter)) {
			return false;
		}
		MapParameter rhs = (MapParameter) obj;
		// Layers compare through List.equals and each Layer's equals, which no Layer type shown
		// overrides, so only identical layer objects match. A copy made by the copy constructor
		// therefore still equals its source. Arrays such as visibleScales compare element by
		// element.
		return new EqualsBuilder().append(this.layers, rhs.layers).append(this.viewer, rhs.viewer)
				.append(this.viewBounds, rhs.viewBounds).append(this.bounds, rhs.bounds)
				.append(this.center, rhs.center).append(this.scale, rhs.scale).append(this.dpi, rhs.dpi)
				.append(this.visibleScales, rhs.visibleScales)
				.append(this.visibleScalesEnabled, rhs.visibleScalesEnabled)
				.append(this.dynamicProjection, rhs.dynamicProjection).append(this.cacheEnabled, rhs.cacheEnabled)
				.append(this.returnImage, rhs.returnImage).append(this.overlapDisplayed, rhs.overlapDisplayed)
				.append(this.overlapDisplayedOptions, rhs.overlapDisplayedOptions)
				.append(this.prjCoordSys, rhs.prjCoordSys).append(this.coordUnit, rhs.coordUnit)
				.append(this.returnType, rhs.returnType).append(this.tileversion, rhs.tileversion)
				.append(this.rectifyType, rhs.rectifyType).isEquals();
	}

	@Override
	public int hashCode() {
		// This must hash exactly the fields equals compares; keep the two lists in step.
		return new HashCodeBuilder(2027, 2029).append(this.layers).append(this.viewer).append(this.viewBounds)
				.append(this.bounds).append(this.center).append(this.scale).append(this.dpi)
				.append(this.visibleScales).append(this.visibleScalesEnabled).append(this.dynamicProjection)
				.append(this.cacheEnabled).append(this.returnImage).append(this.overlapDisplayed)
				.append(this.overlapDisplayedOptions).append(this.prjCoordSys).append(this.coordUnit)
				.append(this.returnType).append(this.tileversion).append(this.rectifyType).toHashCode();
	}
}
