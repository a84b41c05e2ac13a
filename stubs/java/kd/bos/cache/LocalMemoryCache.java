// 金蝶平台替身（stubs/）：本地内存缓存，条目按超时过期
package kd.bos.cache;

import java.util.concurrent.ConcurrentHashMap;

public class LocalMemoryCache {
    private final int timeout;
    private final ConcurrentHashMap<String, Object[]> entries = new ConcurrentHashMap<>();

    LocalMemoryCache(int timeoutSeconds) {
        this.timeout = timeoutSeconds;
    }

    public Object get(String key) {
        Object[] e = entries.get(key);
        if (e == null) {
            return null;
        }
        long expireAt = (Long) e[1];
        if (expireAt > 0 && System.currentTimeMillis() >= expireAt) {
            entries.remove(key, e);
            return null;
        }
        return e[0];
    }

    public void put(String key, Object value) {
        long expireAt = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0L;
        entries.put(key, new Object[]{value, expireAt});
    }

    public void remove(String key) {
        entries.remove(key);
    }

    public void clear() {
        entries.clear();
    }
}
