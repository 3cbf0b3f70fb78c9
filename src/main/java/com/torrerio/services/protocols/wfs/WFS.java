package com.torrerio.services.protocols.wfs;

/**
 * WFS 服务接口
 */
public interface WFS {
}
