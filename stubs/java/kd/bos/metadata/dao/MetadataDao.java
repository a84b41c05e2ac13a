// 金蝶平台替身（stubs/）：元数据访问与缓存清理
package kd.bos.metadata.dao;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.devportal.AppReader;

public class MetadataDao {
    public static void cleanAllAppMetadataCache() {
        AppReader.META_CACHE.clear();
    }

    public static void cleanAllPortalAppCache() {
        AppReader.ID_CACHE.clear();
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        String column = category == MetaCategory.Entity ? "fentityid" : "fid";
        return DB.query(DBRoute.meta, "select " + column + " from t_meta_formdesign where fnumber = ?",
                new Object[]{number}, rs -> rs.next() ? rs.getString(1) : null);
    }
}
