/*
 * Parses JSON text into generically typed objects with fastjson, passing a TypeReference so type
 * arguments survive erasure.
 */
package com.torrerio.services.rest.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

/**
 * fastjson 辅助类
 */
public class FastJsonUtils {
    /**
     * The generic type reference keeps the type arguments, so nested payloads get their own class.
     */
    public <T> T parseJsonToGenericsObject(String json, TypeReference<T> typeReference) {
        return JSON.parseObject(json, typeReference);
    }
}
