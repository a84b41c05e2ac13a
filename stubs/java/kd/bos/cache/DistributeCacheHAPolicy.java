// 金蝶平台替身（stubs/）：分布式缓存高可用策略（仅作标记）
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    public DistributeCacheHAPolicy() {
    }
}
