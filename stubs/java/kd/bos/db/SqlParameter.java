// 金蝶平台替身（stubs/）：带名称和类型的 SQL 参数，按位置取其值
package kd.bos.db;

public class SqlParameter {
    private final Object value;

    public SqlParameter(String name, int sqlType, Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
