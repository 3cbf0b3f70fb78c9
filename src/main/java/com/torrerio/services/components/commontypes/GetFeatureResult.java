/*
 * Holds the outcome of a feature query: the matched features, any aggregation results and a total
 * match count, which may exceed the number of features returned. Fields are public and can also be
 * set through chainable setters that return this.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.List;

/**
 * @Function: 查询结果对象
 */
public class GetFeatureResult implements Serializable {
	private static final long serialVersionUID = 6413544976655871253L;
	/**
	 * 符合查询条件的要素总数
	 */
	public int totalCount;
	/**
	 * 要素集合
	 */
	public List<Feature> features;
	/**
	 * 聚合统计结果的集合
	 */
	public List<AggregationResult> aggregations;

	public GetFeatureResult() {
	}

	public GetFeatureResult(int totalCount) {
		this.totalCount = totalCount;
	}
	
	public GetFeatureResult(List<Feature> features) {
		this.features = features;
		// With a null list, totalCount stays at its default of 0.
		if (null != this.features) {
			this.totalCount = this.features.size();
		}
	}
	
	public GetFeatureResult totalCount(int totalCount) {
		this.totalCount = totalCount;
		return this;
	}
	
	public GetFeatureResult features(List<Feature> features) {
		this.features = features;
		return this;
	}
	
	public GetFeatureResult aggregations(List<AggregationResult> aggregations) {
		this.aggregations = aggregations;
		return this;
	}
}
