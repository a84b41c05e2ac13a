// 金蝶平台替身（stubs/）：按实体类型把对象插入数据库
package kd.bos.data;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class BusinessDataWriter {
    public static void save(IDataEntityType dt, Object[] objs) {
        Map<String, Field> cols = dt.getColumns();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < cols.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        String sql = "insert into " + dt.getTableName() + " (" + String.join(",", cols.keySet())
                + ") values (" + marks + ")";
        for (Object o : objs) {
            List<Object> params = new ArrayList<>();
            try {
                for (Field f : cols.values()) {
                    params.add(f.get(o));
                }
            } catch (IllegalAccessException e) {
                throw new KDException(e, BosErrorCode.bOS, e.getMessage());
            }
            DB.execute(DBRoute.meta, sql, params.toArray());
        }
    }
}
