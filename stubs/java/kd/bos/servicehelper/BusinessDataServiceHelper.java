// 金蝶平台替身（stubs/）：按实体名加载数据，以主键为键
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /**
     * Ignores selectFields and queries the database on every call instead of a cache, unlike the
     * platform.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject o : ORM.query(entity, filters)) {
            map.put(o.getPkValue(), o);
        }
        return map;
    }
}
