package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.MapParameter;

/**
 * 地图提供者，由调用方实现并传入
 */
public interface MapProvider {
    /**
     * 获取地图的默认参数
     *
     * @param mapName 地图名称
     * @return 默认地图参数
     */
    MapParameter getDefaultMapParameter(String mapName);
}
