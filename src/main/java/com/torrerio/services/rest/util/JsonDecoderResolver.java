/*
 * Contract for decoders that report whether they handle a class and then turn JSON text into an
 * instance of it.
 */
package com.torrerio.services.rest.util;

import org.json.JSONException;

/**
 * 将 JSON 字符串反序列化为指定类型对象的解析器
 */
public interface JsonDecoderResolver {
    boolean canDecoder(Class clz);

    Object toObject(String s, Class clz) throws JSONException;

    Object toObject(String s, Class clz, DecoderSetting decoderSetting) throws JSONException;
}
