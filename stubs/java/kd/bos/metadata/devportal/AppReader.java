// 金蝶平台替身（stubs/）：读取应用元数据，结果缓存在内存
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.devportal.AppMenuElement;

public class AppReader {
    // 编码 -> id；id -> 元数据（MetadataDao、MetaCacheUtils 清除）
    public static final Map<String, String> ID_CACHE = new ConcurrentHashMap<>();
    public static final Map<String, AppMetadata> META_CACHE = new ConcurrentHashMap<>();

    public static String getAppIdByNumber(String number) {
        if (number == null) {
            return null;
        }
        String id = ID_CACHE.get(number);
        if (id == null) {
            id = DB.query(DBRoute.meta, "select fid from t_meta_bizapp where fnumber = ?", new Object[]{number},
                    rs -> rs.next() ? rs.getString(1) : null);
            if (id != null) {
                ID_CACHE.put(number, id);
            }
        }
        return id;
    }

    public static AppMetadata loadMeta(String appId, boolean fromCache) {
        if (appId == null) {
            return null;
        }
        AppMetadata meta = fromCache ? META_CACHE.get(appId) : null;
        if (meta != null) {
            return meta;
        }
        String[] app = DB.query(DBRoute.meta, "select fnumber, fbizcloudid from t_meta_bizapp where fid = ?",
                new Object[]{appId}, rs -> rs.next() ? new String[]{rs.getString(1), rs.getString(2)} : null);
        if (app == null) {
            return null;
        }
        List<AppMenuElement> menus = DB.query(DBRoute.meta,
                "select fid, fname from t_meta_appmenu where fappid = ? order by fseq", new Object[]{appId}, rs -> {
                    List<AppMenuElement> list = new ArrayList<>();
                    while (rs.next()) {
                        list.add(new AppMenuElement(rs.getString(1), rs.getString(2)));
                    }
                    return list;
                });
        meta = new AppMetadata(appId, app[0], app[1], menus);
        META_CACHE.put(appId, meta);
        return meta;
    }
}
