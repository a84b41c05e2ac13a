// 金蝶平台替身（stubs/）：从 @Table/@Column 注解读出实体类型
package kd.bos.dataentity.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.Column;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.Table;

public class OrmUtils {
    public static IDataEntityType getDataEntityType(Class<?> c) {
        String table = null;
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            chain.add(0, k);
            Table t = k.getAnnotation(Table.class);
            if (table == null && t != null) {
                table = t.value();
            }
        }
        Map<String, Field> columns = new LinkedHashMap<>();
        for (Class<?> k : chain) {
            for (Field f : k.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                if (col != null) {
                    f.setAccessible(true);
                    columns.put(col.value(), f);
                }
            }
        }
        return new IDataEntityType(table, columns);
    }
}
