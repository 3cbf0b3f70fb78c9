/*
 * An interface for turning MVT layer queries into work per dataset. It groups attribute filters by
 * dataset and resolves layer names to dataset names, data source names and display filters.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;

import java.util.Map;
import java.util.Set;

/**
 * 将 MVT 查询的图层解析为数据集
 */
public interface MVTQueryParameterAlter {
    /**
     * 按数据集合并各图层的属性过滤条件
     */
    Map<String, Set<String>> getMergeQueryParameter(QueryParameterSet queryParamSet);

    /**
     * Returns the dataset name that a layer name resolves to.
     */
    String getDataSetNameByLayerName(String layerName);

    /**
     * 图层是否为面数据集上的标签专题图
     */
    boolean isRegionLabelTHeme(String layerName);

    /**
     * Returns a filter string for the dataset, built from one layer's query parameter.
     */
    String fillQueryFilter(String datasetName, QueryParameter queryParam);

    String getDataSourceNameByDataSetName(String datasetName);

    String getDisplayFilterByLayerName(String layerName);
}
