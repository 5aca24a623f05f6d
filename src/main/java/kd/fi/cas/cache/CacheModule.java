/*
 * Names distributed cache regions; CacheHelper uses each constant's name() as the region key.
 */
package kd.fi.cas.cache;

/**
 * 分布式缓存的模块（区域）
 */
public enum CacheModule {
    periodClose
}
