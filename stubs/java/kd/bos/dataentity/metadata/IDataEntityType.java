// 金蝶平台替身（stubs/）：实体类型（表名与列到字段的映射）
package kd.bos.dataentity.metadata;

import java.lang.reflect.Field;
import java.util.Map;

public class IDataEntityType {
    private final String tableName;
    private final Map<String, Field> columns;

    public IDataEntityType(String tableName, Map<String, Field> columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, Field> getColumns() {
        return columns;
    }
}
