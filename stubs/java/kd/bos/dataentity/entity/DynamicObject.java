// 金蝶平台替身（stubs/）：动态实体对象，属性存于有序 Map
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final String pkProperty;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName, String pkProperty) {
        this.entityName = entityName;
        this.pkProperty = pkProperty;
    }

    public Object get(String property) {
        return values.get(property);
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    public String getString(String property) {
        Object v = values.get(property);
        return v == null ? null : v.toString();
    }

    public boolean getBoolean(String property) {
        Object v = values.get(property);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v instanceof String && ("1".equals(v) || "true".equalsIgnoreCase((String) v));
    }

    public DynamicObject getDynamicObject(String property) {
        return (DynamicObject) values.get(property);
    }

    public Object getPkValue() {
        return values.get(pkProperty);
    }

    public String getEntityName() {
        return entityName;
    }
}
