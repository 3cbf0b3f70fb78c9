/*
 * A checked exception type that adds nothing to Exception beyond its serialization version.
 */
package com.torrerio.services;

/**
 * OGC 服务异常
 */
public class OGCException extends Exception {
    private static final long serialVersionUID = -6512797146618447321L;
}
