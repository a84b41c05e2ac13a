// 金蝶平台替身（stubs/）：缓存工厂，按区域给出各类缓存
package kd.bos.cache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();

    private final ConcurrentHashMap<String, DistributeSessionlessCache> distributed = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, LocalMemoryCache> locals = new ConcurrentHashMap<>();
    private final TempFileCache tempFileCache = new TempFileCache();

    private CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return distributed.computeIfAbsent(region == null ? "default" : region, r -> new DistributeSessionlessCache());
    }

    public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo info) {
        return locals.computeIfAbsent(region + "/" + type,
                k -> new LocalMemoryCache(info == null ? 0 : info.getTimeout()));
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
