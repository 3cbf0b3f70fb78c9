/*
 * Decodes JSON text into an instance of a given class with fastjson's JSON.parseObject.
 */
package com.torrerio.services.rest.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON 与对象之间的转换
 */
public class JsonConverter {
    public <T> T commonObjectDecoder(String json, Class<T> clz, DecoderSetting decoderSetting) {
        return JSON.parseObject(json, clz);
    }
}
