/*
 * Each call wraps the distributed cache region named after a CacheModule constant, such as
 * periodClose, in a new DistributeCache.
 */
package kd.fi.cas.cache;

import kd.bos.cache.DistributedCacheStandIn;

/**
 * 缓存工具
 */
public class CacheHelper {

    /** 模块对应区域的分布式缓存 */
    public static DistributeCache getDistributeCache(CacheModule module) {
        return new DistributeCache(DistributedCacheStandIn.region(module.name()));
    }
}
