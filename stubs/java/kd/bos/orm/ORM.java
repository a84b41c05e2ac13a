// 金蝶平台替身（stubs/）：把实体名与 QFilter 翻译成对平台表的 SQL 查询
package kd.bos.orm;

import java.lang.reflect.Array;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

public class ORM {
    // 实体名 -> {表名, 主键属性}
    private static final Map<String, String[]> ENTITIES = new HashMap<>();
    // 特殊的 属性 <-> 列
    private static final Map<String, String> SPECIAL = Collections.singletonMap("bizcloud", "fbizcloudid");

    static {
        ENTITIES.put("bos_devportal_bizcloud", new String[]{"t_meta_bizcloud", "id"});
        ENTITIES.put("bos_devportal_bizapp", new String[]{"t_meta_bizapp", "id"});
        ENTITIES.put("bos_formmeta", new String[]{"t_meta_formdesign", "id"});
        ENTITIES.put("bos_formdesign", new String[]{"t_meta_formdesign", "number"});
    }

    private static String column(String property) {
        String p = property.toLowerCase();
        if ("id".equals(p)) {
            return "fid";
        }
        return SPECIAL.containsKey(p) ? SPECIAL.get(p) : "f" + p;
    }

    private static String property(String column) {
        String c = column.toLowerCase();
        if ("fid".equals(c)) {
            return "id";
        }
        for (Map.Entry<String, String> e : SPECIAL.entrySet()) {
            if (e.getValue().equals(c)) {
                return e.getKey();
            }
        }
        return c.startsWith("f") ? c.substring(1) : c;
    }

    private static List<Object> values(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }

    private static String[] definition(String entity) {
        String[] def = ENTITIES.get(entity);
        if (def == null) {
            // Only the four entities registered in the static block resolve here; any other name
            // throws, whereas the platform resolves entities from its metadata.
            throw new KDException(BosErrorCode.bOS, "unknown entity " + entity);
        }
        return def;
    }

    /** 实体的主键属性 */
    public static String pkProperty(String entity) {
        return definition(entity)[1];
    }

    public static DynamicObjectCollection query(String entity, QFilter[] filters) {
        String[] def = definition(entity);
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<>();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f == null) {
                    continue;
                }
                String col = column(f.getProperty());
                String cp = f.getCP().trim().toLowerCase();
                where.append(where.length() == 0 ? " where " : " and ");
                if ("=".equals(cp) || "!=".equals(cp)) {
                    where.append(col).append("=".equals(cp) ? " = ?" : " <> ?");
                    params.add(f.getValue());
                } else if ("in".equals(cp) || "not in".equals(cp)) {
                    List<Object> vs = values(f.getValue());
                    if (vs.isEmpty()) {
                        where.append("in".equals(cp) ? "1=0" : "1=1");
                    } else {
                        where.append(col).append(' ').append(cp).append(" (");
                        for (int i = 0; i < vs.size(); i++) {
                            where.append(i == 0 ? "?" : ",?");
                        }
                        where.append(')');
                        params.addAll(vs);
                    }
                } else {
                    // Only =, !=, in and not in are translated; any other compare, such as like or
                    // >, throws here, though the platform's filters support them.
                    throw new KDException(BosErrorCode.bOS, "unsupported compare " + f.getCP());
                }
            }
        }
        String sql = "select * from " + def[0] + where + " order by " + column(def[1]);
        return DB.query(DBRoute.meta, sql, params.toArray(), rs -> {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                DynamicObject o = new DynamicObject(entity, def[1]);
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    o.set(property(md.getColumnName(i)), rs.getObject(i));
                }
                rows.add(o);
            }
            return rows;
        });
    }
}
