package com.torrerio.services.components.commontypes;

/**
 * @Function: 出图结果的返回方式
 */
public enum ReturnType {
}
