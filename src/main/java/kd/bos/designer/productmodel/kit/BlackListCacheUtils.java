/*
 * Caches designer black-list JSON in the distributed sessionless cache named productmodel, with
 * one entry per account, product model and black-list type. putToCache serialises any value to
 * JSON and keeps it for two hours. getFromCache returns the stored string for the caller to
 * deserialise, and removeCache drops the entry.
 */
package kd.bos.designer.productmodel.kit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * 设计器黑名单缓存，按账套、产品模式与黑名单类型存放 json
 */
public class BlackListCacheUtils {

    /**
     * Seconds: 2 × 60 × 60 = 7200, which is two hours.
     */
    private static final int TIMEOUT = 2 * 60 * 60;

    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("productmodel", new DistributeCacheHAPolicy());

    private static String getKey(ProductModelType modelType, BlackListType type) {
        // Reads the account from the current request context, so callers need one. Example:
        // account 100, enterprise and Cloud give productmodel.designer.100.2.Cloud.
        return String.format("productmodel.designer.%s.%s.%s", RequestContext.get().getAccountId(), modelType.getValue(), type.name());
    }

    public static String getFromCache(ProductModelType modelType, BlackListType type) {
        return cache.get(getKey(modelType, type));
    }

    public static void putToCache(ProductModelType modelType, BlackListType type, Object value) {
        cache.put(getKey(modelType, type), SerializationUtils.toJsonString(value), TIMEOUT);
    }

    public static void removeCache(ProductModelType modelType, BlackListType type) {
        cache.remove(getKey(modelType, type));
    }
}
