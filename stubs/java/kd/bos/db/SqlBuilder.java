// 金蝶平台替身（stubs/）：拼接 SQL 与参数
package kd.bos.db;

import java.util.ArrayList;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String s, Object... ps) {
        sql.append(s);
        if (ps != null) {
            for (Object p : ps) {
                params.add(p instanceof SqlParameter ? ((SqlParameter) p).getValue() : p);
            }
        }
        return this;
    }

    public SqlBuilder appendIn(String column, Object[] values) {
        if (values == null || values.length == 0) {
            sql.append(" 1=0");
            return this;
        }
        sql.append(' ').append(column).append(" in (");
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
            params.add(values[i]);
        }
        sql.append(')');
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public List<Object> getParams() {
        return params;
    }
}
