/*
 * Describes a three-dimensional layer by adding altitude and distance visibility limits, cache
 * settings and data-source flags to the base layer. The copy constructor, which copy() uses,
 * builds an independent duplicate. equals and hashCode compare the inherited fields and the
 * three-dimensional fields together, so instances can serve as keys in hash-based collections.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @Function:三维图层类型。
 */
public class Layer3D extends Layer {

	private static final long serialVersionUID = 9033049114214913058L;
	private final static ResourceManager resource = ResourceManager.getCommontypesResource();
	/** 三维图层的类型 */
	public Layer3DType layer3DType;
	/** 三维图层所属数据源的名称 */
	public String dataName;
	/**
	 * 三维图层要显示的最大高度
	 */
	public double maxVisibleAltitude;
	/**
	 * 三维图层要显示的最小高度
	 */
	public double minVisibleAltitude;
	/** 可视距离 */
	public double visibleDistance;
	/** 是否对于超出当前屏幕视野范围的的目标依然显示 */
	public boolean alwaysRender;
	/** 是否可编辑 */
	public boolean editable;
	
	/**
	 * 三维影像图层级别
	 */
	public int level = -1;
	
	/**
	 * 是否是旧的三维影像缓存
	 */
	public boolean oldCache;
	
	/**
	 * 数据配置信息的文件路径
	 */
	public String dataConfigPath;

	/**
	 * 三维影像图层缓存密码
	 */
	public String cachePassword;
	
	/** 是否使用二维缓存 */
	public boolean useTwoDimenCache;
	
	/**
	 * 是否是互联网类型的数据源
	 */
	public boolean isWebDatasource;
	
	/**
	 * 是否有本地缓存
	 */
	public boolean hasLocalCache;
	
	/**
	 * 父图层的名称
	 */
	public String parentLayerName;
	
	
	public Layer3D() {
	}

	/**
	 * A null source is rejected with an IllegalArgumentException before any field is set; its
	 * message comes from the commontypes resource bundle.
	 */
	public Layer3D(Layer3D layer) {
		if (null == layer) {
			throw new IllegalArgumentException(resource.getMessage(
					"constructor.argument.null", Layer3D.class.getName()));
		}
		this.layer3DType = layer.layer3DType;
		this.maxVisibleAltitude = layer.maxVisibleAltitude;
		this.minVisibleAltitude = layer.minVisibleAltitude;
		this.alwaysRender = layer.alwaysRender;
		this.editable = layer.editable;
		this.visibleDistance = layer.visibleDistance;
		this.visible = layer.visible;
		this.queryable = layer.queryable;
		this.type = layer.type;
		this.name = layer.name;
		this.dataName = layer.dataName;
		this.caption = layer.caption;
		this.description = layer.description;
		this.level = layer.level;
		this.oldCache = layer.oldCache;
		this.dataConfigPath = layer.dataConfigPath;
		this.cachePassword = layer.cachePassword;
		this.useTwoDimenCache = layer.useTwoDimenCache;
		this.isWebDatasource = layer.isWebDatasource;
		this.hasLocalCache = layer.hasLocalCache;
		this.parentLayerName = layer.parentLayerName;
		// Bounds get a new Rectangle2D so that editing the copy's extent does not change the
		// source's; null bounds stay null.
		if(layer.bounds != null) {
			this.bounds = new Rectangle2D(layer.bounds);
		}
		if (layer.subLayers != null) {
			// SerializationUtils.clone serializes and then deserializes the sub-layer collection,
			// giving a deep copy that shares no sub-layer objects with the source. Every element
			// must be Serializable or the clone fails.
			this.subLayers = SerializationUtils.clone(layer.subLayers);
		}
	}

	@Override
	public Layer3D copy() {
		return new Layer3D(this);
	}

	/**
	 * Every field that hashCode appends is also compared here, so equal layers always produce the
	 * same hash.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null)
			return false;
		if (other == this)
			return true;
		// This is an exact class match, so an instance of a Layer3D subclass never equals a plain
		// Layer3D, even when all field values are the same.
		if (other.getClass() != getClass())
			return false;
		Layer3D rhs = (Layer3D) other;
		return new EqualsBuilder().append(this.alwaysRender, rhs.alwaysRender)
				.append(this.editable, rhs.editable)
				.append(this.level, rhs.level)
				.append(this.maxVisibleAltitude,rhs.maxVisibleAltitude)
				.append(this.minVisibleAltitude,rhs.minVisibleAltitude)
				.append(this.queryable, rhs.queryable)
				.append(this.visible, rhs.visible)
				.append(this.bounds, rhs.bounds)
				.append(this.caption, rhs.caption)
				.append(this.dataName, rhs.dataName)
				.append(this.description, rhs.description)
				.append(this.visibleDistance, rhs.visibleDistance)
				.append(this.layer3DType, rhs.layer3DType)
				.append(this.oldCache, rhs.oldCache)
				.append(this.dataConfigPath, rhs.dataConfigPath)
				.append(this.cachePassword, rhs.cachePassword)
				.append(this.useTwoDimenCache, rhs.useTwoDimenCache)
				.append(this.isWebDatasource, rhs.isWebDatasource)
				.append(this.hasLocalCache, rhs.hasLocalCache)
				.append(this.parentLayerName, rhs.parentLayerName)
				.append(this.name, rhs.name)
				.append(this.type, rhs.type)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder requires odd seed numbers, and 1011 and 1013 are both odd.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1011, 1013)
				.append(this.alwaysRender).append(this.editable).append(this.level).append(this.maxVisibleAltitude)
				.append(this.minVisibleAltitude).append(this.queryable)
				.append(this.visible).append(this.visibleDistance).append(this.bounds)
				.append(this.caption).append(this.dataName).append(this.description)
				.append(this.name).append(this.oldCache).append(this.dataConfigPath).append(this.cachePassword)
				.append(this.useTwoDimenCache).append(this.isWebDatasource).append(this.hasLocalCache)
				.append(this.parentLayerName);
		// Enum values are hashed by name() because Enum.hashCode is identity-based and can differ
		// between JVM runs, while the name string hashes the same every time. Null types are left
		// out of the hash.
		if (this.type != null) {
			hashCodeBuilder.append(this.type.name());
		}
		if (this.layer3DType != null) {
			hashCodeBuilder.append(this.layer3DType.name());
		}
		return hashCodeBuilder.toHashCode();
	}

}
