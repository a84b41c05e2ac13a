// 金蝶平台替身（stubs/）：分布式缓存，此处为进程内带过期的 Map
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class DistributeSessionlessCache {
    private static final String VALUE = "\0value";

    private static final class Entry {
        final Map<String, String> fields = new HashMap<>();
        long expireAt;
    }

    private final Map<String, Entry> entries = new HashMap<>();

    private Entry live(String key) {
        Entry e = entries.get(key);
        if (e != null && e.expireAt > 0 && System.currentTimeMillis() >= e.expireAt) {
            entries.remove(key);
            return null;
        }
        return e;
    }

    public synchronized String get(String key) {
        return get(key, VALUE);
    }

    public synchronized String get(String key, String field) {
        Entry e = live(key);
        return e == null ? null : e.fields.get(field);
    }

    public void put(String key, String value, int timeoutSeconds) {
        put(key, VALUE, value, timeoutSeconds);
    }

    public synchronized void put(String key, String field, String value, int timeoutSeconds) {
        Entry e = live(key);
        if (e == null) {
            e = new Entry();
            entries.put(key, e);
        }
        e.fields.put(field, value);
        e.expireAt = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : 0;
    }

    public synchronized void remove(String key) {
        entries.remove(key);
    }
}
