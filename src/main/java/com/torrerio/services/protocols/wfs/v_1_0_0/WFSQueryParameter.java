package com.torrerio.services.protocols.wfs.v_1_0_0;

/**
 * WFS 1.0.0 查询参数
 */
public class WFSQueryParameter {
}
