package com.torrerio.services.protocols.wfs.v_1_0_0;

/**
 * WFS 1.0.0 事务响应
 */
public class TransactionResponse {
}
