/*
 * Builds per-layer settings for vector tiles from a map's layer tree: how many pixels each layer's
 * features reach past a tile edge, which layers can be tiled, and string keys for rendered symbol
 * images. getDefaultExpands writes an expands string of "i[_px]:j[_px],..." entries.
 * getVectorLayers reads such a string back through parseLayerExpand, first for a top layer index
 * and then for each sublayer index within the body found. Where no pixel count is given,
 * getDefaultExpandPixels derives one from symbol size, line width or label type, converting
 * millimetres to pixels with the dpi from calDPI. getVectorStyleSymbolInfoStr and
 * parseVectorStyleSymbolInfoStr join and split the same "__"-separated key.
 */
package com.torrerio.services.util;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.ThemeLabel;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorTileLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 矢量瓦片的工具类 <br>
 *
 */
public class VectorTileUtil {

	/**
	 * Matches one top-level entry "i[_px]:body" that starts an expands string or follows a comma.
	 * The "%d" slot is filled with the layer index, group 2 is the optional "_px" override and
	 * group 3 is the body up to the first comma that starts the next "key:" entry.
	 */
	private static final String expandPattern = "(?:.*?,)?(%d(_[0-9]+)?:(.*?)),[^,:]*:.*?";
	/**
	 * Appended to every expression before matching so the last top-level entry is also followed by
	 * a ", key:" shape; for "0:1_16" the text matched is "0:1_16,:", which lets group 3 capture
	 * "1_16".
	 */
	private static final String expandTerminator = ",:";
	/**
	 * Joins the six fields of a symbol key; parseVectorStyleSymbolInfoStr splits on the same text,
	 * so the two must change together.
	 */
	private static final String styleSegmentSeparator = "__";
	/**
	 * The one search field set on every VectorTileLayer that collectVectorLayers produces.
	 */
	private static final String nameFieldName = "Name";

	public VectorTileUtil() {
	}

	/**
	 * 根据地图参数获取默认的expands值。<br> 当瓦片的expands参数没有设置时，形成一个默认的expands，其中，标签图层设置为预设的基本值。<br>
	 *
	 * @param mapParameter
	 * @param tileSize
	 */
	public static String getDefaultExpands(MapParameter mapParameter, int tileSize) {
		// Writes one "i:" entry per top layer and, inside it, "j_16" for each text or label
		// sublayer, all comma-separated. Example: top layer 0 with sublayers line, text, label and
		// top layer 1 with only a region gives "0:1_16,2_16,1:". No top-level "_px" is written, so
		// the other sublayers get computed defaults later.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mapParameter.layers.size(); i++) {
			builder.append(String.format("%d:", i));
			Layer topLayer = mapParameter.layers.get(i);
			boolean hasText = false;
			for (int j = 0; j < topLayer.subLayers.size(); j++) {
				if (isTextOrLabelLayer(topLayer.subLayers
						.get(j))) {
					// The hasText flag keeps a comma from being written before the first text
					// entry of each top layer.
					if (hasText) {
						builder.append(String.format(","));
					}
					hasText = true;
					builder.append(String.format("%d_%d", j, 16));
				}
			}
			// The same comma separates top-level entries; parseLayerExpand tells them apart only
			// by the "key:" form that follows.
			if (i < mapParameter.layers.size() - 1) {
				builder.append(String.format(","));
			}
		}
		return builder.toString();
	}

	/**
	 * 根据地图服务的所有图层，获取可以制作矢量瓦片的所有图层。不包括不可见、不可查询的图层，也不包括栅格图层和图像图层、栅格专题图层。
	 *
	 * @param mapParameter
	 * @param expandsExpression
	 * @param tileSize
	 * @return 矢量瓦片图层集合
	 */
	public static VectorTileLayer[] getVectorLayers(MapParameter mapParameter, String expandsExpression, int tileSize) {
		// Each top layer is parsed at depth 0 for its optional pixel override and the body listing
		// its sublayers. A top layer with no entry still yields an expand with pixel -1 and a null
		// body, so all its sublayers fall back to computed defaults.
		List<VectorTileLayer> vectorTileLayers = new ArrayList<VectorTileLayer>();
		for (int i = 0; i < mapParameter.layers.size(); i++) {
			Layer topLayer = mapParameter.layers.get(i);
			LayerExpand topExpand = parseLayerExpand(i, 0, expandsExpression, -1);
			collectVectorLayers(vectorTileLayers, mapParameter, topExpand, topLayer, tileSize);
		}
		return vectorTileLayers.toArray(new VectorTileLayer[vectorTileLayers.size()]);
	}

	/**
	 * Adds a VectorTileLayer for every sublayer of node that support accepts. Nested groups
	 * recurse with the same top-level expand, so a nested sublayer is looked up at depth 1 by its
	 * index within its own group, and a group's children are appended before the group itself.
	 */
	private static void collectVectorLayers(List<VectorTileLayer> vectorTileLayers,
	                                        MapParameter mapParameter,
	                                        LayerExpand father,
	                                        Layer node,
	                                        int tileSize) {
		for (int j = 0; j < node.subLayers.size(); j++) {
			Layer subLayer = node.subLayers.get(j);
			if (subLayer.subLayers != null && subLayer.subLayers.size() > 0) {
				collectVectorLayers(vectorTileLayers, mapParameter, father, subLayer, tileSize);
			}
			boolean visible = support(subLayer);
			if (visible) {
				// Starts from the parent's pixel count, so a top-level "i_px" applies to every
				// sublayer without its own "j_px". Example: with "0_4:1_16", sublayer 1 of top
				// layer 0 gets 16 and its other sublayers get 4.
				LayerExpand expand = parseLayerExpand(j, father.depth + 1, father.expression, father.expandPixel);
				int expandPixels = expand.expandPixel;
				// A negative value means neither level gave a count, so one is computed from the
				// layer's style.
				if (expandPixels < 0) {
					expandPixels = getDefaultExpandPixels(mapParameter, subLayer, tileSize);
				}
				VectorTileLayer vectorTileLayer = new VectorTileLayer();
				vectorTileLayer.name = subLayer.name;
				vectorTileLayer.expandPixels = expandPixels;
				// Scale limits are copied only from UGCMapLayer instances; other layers keep the
				// VectorTileLayer defaults.
				if (subLayer instanceof UGCMapLayer) {
					vectorTileLayer.minScale = ((UGCMapLayer) subLayer).minScale;
					vectorTileLayer.maxScale = ((UGCMapLayer) subLayer).maxScale;
				}
				vectorTileLayer.searchFields = new String[] { nameFieldName };
				vectorTileLayers.add(vectorTileLayer);
			}
		}
	}

	/**
	 * 获取默认的扩展像素数
	 *
	 * @param mapParameter
	 * @param layer
	 * @param tileSize
	 * @return
	 */
	public static int getDefaultExpandPixels(MapParameter mapParameter, Layer layer, int tileSize) {
		// Point datasets use half the marker size and other non-text datasets half the line width,
		// converted from millimetres to pixels and rounded up; text layers and label themes get a
		// fixed 16. Example at 96 dpi: a 4 mm marker gives 2 mm, 2 × 96 / 25.4 ≈ 7.56, so 8
		// pixels.
		int minExpandPixels = 2;
		if (layer instanceof UGCVectorLayer) {
			UGCVectorLayer ugcVectorLayer = (UGCVectorLayer) layer;
			if (ugcVectorLayer.datasetInfo.type.equals(DatasetType.POINT)) {
				double symbolSizeMM = ugcVectorLayer.style.markerSize / 2.0;
				double sizePixel = convertMillMeterToPixel(mapParameter, symbolSizeMM);
				minExpandPixels = (int) Math.ceil(sizePixel);
			} else if (ugcVectorLayer.datasetInfo.type.equals(DatasetType.TEXT)) {
				minExpandPixels = 16;
			} else {
				double lineWidthMM = ugcVectorLayer.style.lineWidth / 2.0;
				double sizePixel = convertMillMeterToPixel(mapParameter, lineWidthMM);
				minExpandPixels = (int) Math.ceil(sizePixel);
			}
		} else if (layer instanceof UGCThemeLayer) {
			UGCThemeLayer themeLayer = (UGCThemeLayer) layer;
			if (themeLayer.theme instanceof ThemeLabel) {
				minExpandPixels = 16;
			}
		}
		// Floor of 2 pixels: a 0.1 mm line at 96 dpi gives 0.05 × 96 / 25.4 ≈ 0.19, which rounds
		// up to 1 and is then raised to 2.
		if (minExpandPixels < 2) {
			minExpandPixels = 2;
		}
		return minExpandPixels;
	}

	/**
	 * 获取图层名称对应的默认扩展像素数。
	 *
	 * @param mapParameter
	 * @param layerName
	 * @param tileSize
	 * @return
	 */
	public static int getDefaultExpandPixels(MapParameter mapParameter, String layerName, int tileSize) {
		Layer layer = findLayerByName(mapParameter, layerName);
		// An unknown layer name yields 0, not the 2-pixel floor applied to known layers.
		if (null == layer) {
			return 0;
		}
		int expandPixels = getDefaultExpandPixels(mapParameter, layer, tileSize);
		return expandPixels;
	}

	/**
	 * Checks each top layer in order, first its own name and then its sublayer collection, so a
	 * matching sublayer of an earlier top layer wins over a later top layer with that name.
	 */
	private static Layer findLayerByName(MapParameter mapParameter, String layerName) {
		for (Layer topLayer : mapParameter.layers) {
			if (topLayer.name.equals(layerName)) {
				return topLayer;
			}
			if (topLayer.subLayers == null) {
				continue;
			}
			Layer subLayer = topLayer.subLayers.get(layerName);
			if (subLayer != null) {
				return subLayer;
			}
		}
		return null;
	}

	/**
	 * 将毫米值转换为像素
	 *
	 * @param mapParameter
	 * @param millimeter
	 * @return
	 */
	public static double convertMillMeterToPixel(MapParameter mapParameter, double millimeter) {
		double dpi = calDPI(mapParameter);
		return convertMillMeterToPixel(dpi, millimeter);
	}

	/**
	 * 根据毫米值和dpi值，转换毫米值为像素值
	 *
	 * @param dpi
	 * @param millimeter
	 * @return
	 */
	public static double convertMillMeterToPixel(double dpi, double millimeter) {
		// Uses 25.4 millimetres per inch: 25.4 mm at 96 dpi is 96 pixels.
		double sizePixel = millimeter * dpi / 25.4;
		return sizePixel;
	}

	public static double calDPI(MapParameter mapParameter) {
		double resolution = 0;
		double dpi = 0;
		double width = 0;
		double calScale = 0;
		double viewerWidth = 0;

		// Without a projected coordinate system the dpi is fixed at 96. Otherwise map units per
		// pixel are the view bounds width divided by the viewer width, and TileTool turns that
		// resolution, the map scale and the coordinate unit into a dpi.
		if (mapParameter.prjCoordSys == null) {
			return 96;
		}
		Unit unit = mapParameter.prjCoordSys.coordUnit;

		width = mapParameter.viewBounds.width();
		viewerWidth = mapParameter.viewer.getWidth();
		calScale = mapParameter.scale;
		resolution = (width / viewerWidth);
		dpi = TileTool.getDpiByScaleAndResolution(calScale, resolution, unit);
		return dpi;
	}

	/**
	 * 判断图层是否支持生成矢量瓦片
	 *
	 * @param layer
	 * @return
	 */
	public static boolean support(Layer layer) {
		// UGC layers of point, text, line, region, network point or network datasets are judged by
		// their visible flag; UGC layers of any other dataset type are rejected, and layers that
		// are not UGCLayer are judged only by queryable.
		DatasetType[] validDatasetTypes = new DatasetType[]{
				DatasetType.POINT,
				DatasetType.TEXT,
				DatasetType.LINE,
				DatasetType.REGION,
				DatasetType.NETWORKPOINT,
				DatasetType.NETWORK
		};
		boolean visible = false;
		if (layer instanceof UGCLayer) {
			UGCLayer ugcLayer = (UGCLayer) layer;
			if (ArrayUtils.contains(validDatasetTypes, ugcLayer.datasetInfo.type)) {
				visible = ugcLayer.visible;
			}
		} else {
			visible = layer.queryable;
		}
		return visible;
	}

	/**
	 * Depth 0 looks up a top-level entry in the whole expression, depth 1 a sublayer entry in a
	 * top-level body. Any other depth, an empty expression or no match returns the passed-in depth
	 * and pixel count with a null expression; a "_px" suffix that is found replaces the passed-in
	 * count.
	 */
	private static LayerExpand parseLayerExpand(final int index, final int depth, String expandsExpression, int expandPixel) {
		LayerExpand layerExpand = new LayerExpand();
		layerExpand.depth = depth;
		layerExpand.expandPixel = expandPixel;

		if (StringUtils.isEmpty(expandsExpression)) {
			return layerExpand;
		}
		Pattern pattern;
		Matcher matcher;
		if (depth == 0) {
			// Example: in "0:1_16,2_16,1:", index 0 gives the body "1_16,2_16", because the lazy
			// body only stops at a comma followed by "1:"; index 1 gives an empty body.
			pattern = Pattern.compile(String.format(expandPattern, index));
			matcher = pattern.matcher(expandsExpression + expandTerminator);
			if (!matcher.matches()) {
				return layerExpand;
			}
			final String expandPixel_ = matcher.group(2);
			if (!StringUtils.isEmpty(expandPixel_)) {
				layerExpand.expandPixel = Integer.parseInt(expandPixel_.substring(1));
			}
			layerExpand.expression = matcher.group(3);
		} else if (depth == 1) {
			// Finds the entry of a comma-separated body that starts with the sublayer index, with an
			// optional "_px" suffix.
			pattern = Pattern.compile(String.format("(?:.*?,)?%d(?![0-9])(_[0-9]+)?([^,]*),*.*", index));
			// Example: in body "1_16,2_16", index 2 yields 16, while index 3 finds no match and
			// keeps the inherited count.
			matcher = pattern.matcher(expandsExpression + expandTerminator);
			if (!matcher.matches()) {
				return layerExpand;
			}
			final String expandPixel_ = matcher.group(1);
			if (!StringUtils.isEmpty(expandPixel_)) {
				layerExpand.expandPixel = Integer.parseInt(expandPixel_.substring(1));
			}
			layerExpand.expression = matcher.group(2);
		}
		return layerExpand;
	}

	/**
	 * 图层扩展设置
	 */
	private static class LayerExpand {
		/**
		 * Depth of the entry this came from: 0 for a top layer, 1 for a sublayer.
		 */
		public int depth;
		/**
		 * -1 means no pixel count was set at this level or above it.
		 */
		public int expandPixel = -1;
		/**
		 * Text after "i[_px]:" for a top layer, listing its sublayer entries; null when no entry
		 * was found.
		 */
		public String expression;
	}

	/**
	 * 获取特定点样式在图片上的绘制位置点
	 *
	 * @param resourceParameter
	 * @return
	 */
	public static Point2D[] getSymbolPoints(ResourceParameter resourceParameter) {
		// Only SYMBOLLINE yields points, a horizontal line through the vertical middle: width 32
		// and height 16 give (0, 8) and (32, 8). A null or any other type returns null.
		Point2D[] points = null;
		if (resourceParameter.type != null) {
			switch (resourceParameter.type) {
			case SYMBOLLINE:
				Point2D point1 = new Point2D(0, resourceParameter.height / 2);
				Point2D point2 = new Point2D(resourceParameter.width, resourceParameter.height / 2);
				points = new Point2D[] { point1, point2 };
				break;
			default:
				break;
			}
		}
		return points;
	}

	/**
	 * 根据图层名称列表获取Layer数组，如果参数layerNames为空，则获取所有存在于mapName下的所有Layer，否则返回存在于layerNames中的Layer对象
	 *
	 * @param mapName
	 * @param layerNames
	 * @param mapParameter
	 * @return
	 */
	public static Layer[] getLayerByNames(String mapName, String[] layerNames, MapParameter mapParameter) {
		// Returns only direct sublayers of the top layer named mapName, and only when that layer
		// is a UGCMapLayer. A null or empty layerNames selects all of them, names with no matching
		// sublayer are ignored, and a missing map gives an empty array.
		boolean layerNamesEmpty = ArrayUtils.isEmpty(layerNames);
		List<Layer> layers = Lists.newArrayList();
		Layer mapLayer = findTopLayerByName(mapParameter, mapName);
		if (mapLayer != null && mapLayer instanceof UGCMapLayer) {
			UGCMapLayer ugcMapLayer = (UGCMapLayer) mapLayer;
			if (ugcMapLayer.subLayers != null) {
				for (int i = 0; i < ugcMapLayer.subLayers.size(); i++) {
					Layer layer = ugcMapLayer.subLayers.get(i);
					if (layer != null) {
						if (layerNamesEmpty || ArrayUtils.contains(layerNames, layer.name)) {
							layers.add(layer);
						}
					}
				}
			}
		}
		return layers.toArray(new Layer[layers.size()]);
	}

	/**
	 * Looks only at top layers and returns null for a null parameter, layer list or name.
	 */
	private static Layer findTopLayerByName(MapParameter mapParameter, String layerName) {
		if (mapParameter == null || mapParameter.layers == null || layerName == null) {
			return null;
		}
		for (Layer topLayer : mapParameter.layers) {
			if (topLayer != null && layerName.equals(topLayer.name)) {
				return topLayer;
			}
		}
		return null;
	}

	/**
	 * Builds "type__layerName__width__height__transparent__styleHash", for example
	 * "SYMBOLLINE__roads__32__16__true__12345". Transparency counts as true when no output option
	 * is set, and a null style is hashed as a freshly built Style.
	 */
	public static String getVectorStyleSymbolInfoStr(VectorStyleSymbolInfo vectorStyleSymbolInfo) {
		if (vectorStyleSymbolInfo == null) {
			return null;
		}
		if (vectorStyleSymbolInfo.resourceParameter == null) {
			throw new IllegalArgumentException("ResourceParameter cannot be null !");
		}
		ResourceParameter resourceParameter = vectorStyleSymbolInfo.resourceParameter;
		boolean transparent = true;
		if (resourceParameter.outputOption != null) {
			transparent = resourceParameter.outputOption.transparent;
		}
		StringBuilder keyStringBuilder = new StringBuilder();
		keyStringBuilder.append(resourceParameter.type)
				.append(styleSegmentSeparator).append(vectorStyleSymbolInfo.layerName)
				.append(styleSegmentSeparator).append(resourceParameter.width)
				.append(styleSegmentSeparator).append(resourceParameter.height)
				.append(styleSegmentSeparator).append(transparent)
				.append(styleSegmentSeparator).append(getStyleHashCode(resourceParameter));
		return keyStringBuilder.toString();
	}

	private static int getStyleHashCode(ResourceParameter resourceParameter) {
		Style style = resourceParameter.style;
		if (style == null) {
			style = new Style();
		}
		return style.hashCode();
	}

	/**
	 * Assigns split parts by position; a key with fewer parts leaves the rest at defaults and
	 * parts past the sixth are ignored. The output is always PNG and stays transparent unless the
	 * fifth part is "false" in any case. Only the style hash comes back, not the style. A blank
	 * key gives an info with no resource parameter; an unknown type name makes Enum.valueOf throw
	 * IllegalArgumentException.
	 */
	public static VectorStyleSymbolInfo parseVectorStyleSymbolInfoStr(String vectorStyleSymbolInfoStr) {
		VectorStyleSymbolInfo vectorStyleSymbolInfo = new VectorStyleSymbolInfo();
		if (StringUtils.isBlank(vectorStyleSymbolInfoStr)) {
			return vectorStyleSymbolInfo;
		}
		String[] split = vectorStyleSymbolInfoStr.split(styleSegmentSeparator);
		vectorStyleSymbolInfo.resourceParameter = new ResourceParameter();
		vectorStyleSymbolInfo.resourceParameter.outputOption = new ImageOutputOption();
		vectorStyleSymbolInfo.resourceParameter.outputOption.transparent = true;
		vectorStyleSymbolInfo.resourceParameter.outputOption.format = OutputFormat.PNG;
		for (int i = 0; i < split.length; i++) {
			if (i == 0) {
				vectorStyleSymbolInfo.resourceParameter.type = Enum.valueOf(ResourceType.class, split[i]);
			} else if (i == 1) {
				vectorStyleSymbolInfo.layerName = split[i];
			} else if (i == 2) {
				vectorStyleSymbolInfo.resourceParameter.width = Integer.valueOf(split[i]);
			} else if (i == 3) {
				vectorStyleSymbolInfo.resourceParameter.height = Integer.valueOf(split[i]);
			} else if (i == 4) {
				vectorStyleSymbolInfo.resourceParameter.outputOption.transparent = !"false".equalsIgnoreCase(split[i]);
			} else if (i == 5) {
				vectorStyleSymbolInfo.styleHashCode = Integer.parseInt(split[i]);
			}
		}
		return vectorStyleSymbolInfo;
	}

	/**
	 * Describes one rendered symbol image by layer, resource parameter and style hash; the key
	 * methods convert it to and from a string.
	 */
	public static class VectorStyleSymbolInfo {
		/**
		 * 图层名称
		 */
		public String layerName;
		/**
		 * style的hashCode
		 */
		public int styleHashCode;

		/**
		 * 生成符号的资源参数
		 */
		public ResourceParameter resourceParameter;

		public VectorStyleSymbolInfo() {
		}

		public VectorStyleSymbolInfo(String layerName, ResourceParameter resourceParameter) {
			this.layerName = layerName;
			this.resourceParameter = resourceParameter;
			// The hash is taken once here, so later changes to the parameter's style do not update
			// styleHashCode.
			this.styleHashCode = getStyleHashCode(resourceParameter);
		}
	}

	/**
	 * Picks the sublayers getDefaultExpands gives 16 pixels; these are the same two cases
	 * getDefaultExpandPixels sets to 16.
	 */
	private static boolean isTextOrLabelLayer(Layer layer) {
		if (layer instanceof UGCVectorLayer
				&& ((UGCVectorLayer) layer).datasetInfo.type.equals(DatasetType.TEXT)) {
			return true;
		} else if (layer instanceof UGCThemeLayer && ((UGCThemeLayer) layer).theme instanceof ThemeLabel) {
			return true;
		} else {
			return false;
		}
	}
}
