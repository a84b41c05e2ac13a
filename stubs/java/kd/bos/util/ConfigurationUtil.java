// 金蝶平台替身（stubs/）：配置（系统属性）与变化通知
package kd.bos.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigurationUtil {
    private static final Map<String, List<ConfigurationChangeListener>> LISTENERS = new ConcurrentHashMap<>();

    public static void observeChange(String key, ConfigurationChangeListener l) {
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(l);
    }

    public static void setProperty(String key, String value) {
        System.setProperty(key, value);
        List<ConfigurationChangeListener> ls = LISTENERS.get(key);
        if (ls != null) {
            for (ConfigurationChangeListener l : ls) {
                l.onChange(key, value);
            }
        }
    }
}
