/*
 * Thin wrapper that offers get and put by string key over one cache region.
 */
package kd.fi.cas.cache;

import kd.bos.cache.DistributedCacheStandIn;

/**
 * 一个模块的分布式缓存
 */
public class DistributeCache {

    private final DistributedCacheStandIn cache;

    /**
     * Package-private, so instances come from CacheHelper or other classes in this package.
     */
    DistributeCache(DistributedCacheStandIn cache) {
        this.cache = cache;
    }

    public Object get(String key) {
        return cache.get(key);
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }
}
