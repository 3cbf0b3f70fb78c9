/*
 * Lists the five repository kinds: four named storage back ends and a custom one.
 */
package com.torrerio.services.repository;

public enum RepositoryType {

    /**
     * Ehcache方式
     */
    Ehcache,
    /**
     * MongoDB方式
     */
    MongoDB,
    /**
     * Hsqldb方式
     */
    Hsqldb,

    /**
     * Redis方式
     */
    Redis,
    /**
     * 自定义
     */
    CUSTOM

}
