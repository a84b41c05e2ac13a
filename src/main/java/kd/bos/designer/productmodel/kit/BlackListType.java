/*
 * Selects which designer black list a cache entry holds. Its name is the last part of the cache
 * key.
 */
package kd.bos.designer.productmodel.kit;

/**
 * 设计器黑名单缓存的类型
 */
public enum BlackListType {
    Cloud,
    Form
}
