// 金蝶平台替身（stubs/）：按实体名查询数据
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /**
     * selectFields is ignored, so every column is returned, unlike the platform.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return ORM.query(entity, filters);
    }
}
