/*
 * Resolves layer names from a map provider's default map into dataset, data source and
 * display-filter details for vector tile queries. The constructor fetches the default map
 * parameter for the tile set's name and flattens its layer tree into the layers list. Every lookup
 * then scans that list in order, so the first layer with a matching name or dataset wins.
 */
package com.torrerio.services.providers.util;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.ThemeType;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MapProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class MVTQueryParameterAlterForMapProvider implements MVTQueryParameterAlter {
    private MapParameter mapParameter;
    protected List<Layer> layers;

    public MVTQueryParameterAlterForMapProvider(VectorTileParameter tms, MapProvider mapProvider) {
        this.mapParameter = mapProvider.getDefaultMapParameter(tms.name);
        this.layers = new ArrayList<Layer>();
        // Only sub-layers are collected, so a layer at the top of mapParameter.layers is not added
        // itself, even when it is a UGCLayer.
        for (Layer layer : this.mapParameter.layers) {
            collectUGCLayers(layer, this.layers);
        }
    }

    /**
     * Walks subLayers depth first, appending each UGCLayer before descending into its children. A
     * sub-layer that is not a UGCLayer is still descended into, and a null subLayers list ends the
     * branch.
     */
    private void collectUGCLayers(Layer layer, List<Layer> layers) {
        if (layer.subLayers == null) {
            return;
        }
        for (int i = 0; i < layer.subLayers.size(); i++) {
            Layer subLayer = layer.subLayers.get(i);
            if (subLayer instanceof UGCLayer) {
                layers.add(subLayer);
            }
            if (subLayer.subLayers != null) {
                collectUGCLayers(subLayer, layers);
            }
        }
    }

    @Override
    public Map<String, Set<String>> getMergeQueryParameter(QueryParameterSet queryParamSet) {
        Map<String, Set<String>> dataQuery = Maps.newHashMap();
        for (int i = 0; i < queryParamSet.queryParams.length; i++) {
            QueryParameter queryParam = queryParamSet.queryParams[i];
            Set<String> filters;
            String datasetName = getDataSetNameByLayerName(queryParam.name);
            if (datasetName != null) {
                if (!dataQuery.containsKey(datasetName)) {
                    filters = Sets.newHashSet();
                    dataQuery.put(datasetName, filters);
                } else {
                    filters = dataQuery.get(datasetName);
                }

                filters.add(queryParam.attributeFilter);
            }
        }

        return dataQuery;
    }

    @Override
    public String getDataSetNameByLayerName(String layerName) {
        UGCLayer ugcLayer = getUGCLayerByName(layerName);
        if (ugcLayer == null) {
            return null;
        }
        return ugcLayer.datasetInfo.name;
    }

    private UGCLayer getUGCLayerByName(String layerName) {
        for (Layer layer : layers) {
            if (!(layer instanceof UGCLayer)) {
                continue;
            }
            UGCLayer ugcLayer = (UGCLayer) layer;
            if (ugcLayer.name.equals(layerName)) {
                return ugcLayer;
            }
        }
        return null;
    }

    @Override
    public boolean isRegionLabelTHeme(String layerName) {
        UGCLayer layer = getUGCLayerByName(layerName);
        if (layer == null) {
            return false;
        }

        if (layer instanceof UGCThemeLayer) {
            UGCThemeLayer themeLayer = (UGCThemeLayer) layer;
            return DatasetType.REGION.equals(themeLayer.datasetInfo.type) && (themeLayer.theme != null && ThemeType.LABEL.equals(themeLayer.theme.type));
        }
        return false;
    }

    @Override
    public String fillQueryFilter(String datasetName, QueryParameter queryParam) {
        return datasetName;
    }

    @Override
    public String getDataSourceNameByDataSetName(String datasetName) {
        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            if (layer instanceof UGCLayer && Objects.equals(((UGCLayer) layer).datasetInfo.name, datasetName)) {
                return ((UGCLayer) layer).datasetInfo.dataSourceName;
            }
        }
        return null;
    }

    @Override
    public String getDisplayFilterByLayerName(String layerName) {
        UGCLayer ugcLayer = getUGCLayerByName(layerName);
        if (ugcLayer == null) {
            return null;
        }
        return ugcLayer.displayFilter;
    }
}
