// 金蝶平台替身（stubs/）：线程级缓存
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ThreadCache {
    private static final ThreadLocal<Map<String, Object>> CACHE = ThreadLocal.withInitial(HashMap::new);

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, Supplier<T> supplier) {
        Map<String, Object> m = CACHE.get();
        if (!m.containsKey(key)) {
            m.put(key, supplier.get());
        }
        return (T) m.get(key);
    }

    public static void clear() {
        CACHE.get().clear();
    }
}
