package com.torrerio.services.components.commontypes;

/**
 * @Function: 三维数据的压缩方式
 */
public enum CompressType {
}
