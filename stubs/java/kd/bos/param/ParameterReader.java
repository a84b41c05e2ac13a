// 金蝶平台替身（stubs/）：读取公共参数表 t_bas_publicparameter
package kd.bos.param;

import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class ParameterReader {
    public static Map<String, Object> loadPublicParameterFromCache() {
        return DB.query(DBRoute.meta, "select fkey, fvalue from t_bas_publicparameter", rs -> {
            Map<String, Object> map = new HashMap<>();
            while (rs.next()) {
                String v = rs.getString(2);
                boolean bool = "true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v);
                map.put(rs.getString(1), bool ? (Object) Boolean.valueOf(v) : v);
            }
            return map;
        });
    }
}
