// 金蝶平台替身（stubs/）：用 ServiceLoader 找服务实现
package kd.bos.service;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> c) {
        Object s = SERVICES.get(c);
        if (s == null) {
            Iterator<T> it = ServiceLoader.load(c).iterator();
            if (!it.hasNext()) {
                return null;
            }
            s = it.next();
            Object prev = SERVICES.putIfAbsent(c, s);
            s = prev != null ? prev : s;
        }
        return c.cast(s);
    }
}
