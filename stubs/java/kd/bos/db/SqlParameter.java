// 金蝶平台替身（stubs/）：带名称和类型的 SQL 参数
package kd.bos.db;

public class SqlParameter {
    private final String name;
    private final int sqlType;
    private final Object value;

    public SqlParameter(String name, int sqlType, Object value) {
        this.name = name;
        this.sqlType = sqlType;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
