// Stand-in of the platform: the distributed cache; here an in-memory map by region.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class DistributedCacheStandIn {
    /**
     * Per JVM, unlike a distributed cache.
     */
    private static final Map<String, DistributedCacheStandIn> REGIONS = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public static synchronized DistributedCacheStandIn region(String name) {
        return REGIONS.computeIfAbsent(name, n -> new DistributedCacheStandIn());
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }
}
