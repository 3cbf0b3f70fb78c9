package com.torrerio.services.rest.util;

/**
 * 反序列化设置
 */
public class DecoderSetting {
}
