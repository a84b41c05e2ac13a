// 金蝶平台替身（stubs/）：配置变化监听
package kd.bos.util;

public interface ConfigurationChangeListener {
    void onChange(Object key, Object newValue);
}
