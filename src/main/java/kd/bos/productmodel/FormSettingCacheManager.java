/*
 * Caches each form's FormSetting in a local memory cache. There is one entry per form number, and
 * it holds a map keyed by account ID and product model. On a miss, the form's app number is found
 * from the form metadata, and the app's resource file for that form is read through
 * ProductFileUtil and parsed from JSON. A form with no app or no file gets an empty FormSetting,
 * and that empty result is cached too until a timeout or a clear. Clearing works per form number
 * and drops all accounts and models for that form at once.
 */
package kd.bos.productmodel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 表单级黑名单配置缓存：按表单编码读取应用导出的表单资源文件，按账套与产品模式缓存
 */
public class FormSettingCacheManager {

    /**
     * In seconds. The system property sys.modeltype.localtimeout overrides the default of 1800,
     * which is 30 minutes, and is read once at class load.
     */
    private static int localTimeoutSeconds = Integer.getInteger("sys.modeltype.localtimeout", 1800);

    private static LocalMemoryCache getLocalCache() {
        // A new config is built on every call and passed to the get-or-create lookup for
        // sys_modeltype/formsetting.
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(localTimeoutSeconds);
        info.setMaxMemSize(300);
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("sys_modeltype", "formsetting", info);
    }

    /**
     * 获取表单的黑名单配置，没有资源文件时返回空配置
     *
     * @param formNum 表单编码
     */
    @SuppressWarnings("unchecked")
    public static FormSetting getCacheData(String formNum) {
        LocalMemoryCache cache = getLocalCache();
        Map<String, FormSetting> settings = (Map<String, FormSetting>) cache.get(formNum);
        if (settings == null) {
            // The per-form map is stored before it is filled, so later entries go into the cached
            // map by reference.
            settings = new ConcurrentHashMap<>(4);
            cache.put(formNum, settings);
        }
        int model = ProductFileUtil.getProductModel();
        // Example: account 100 under model 2 uses the key 100.2. The same form under model 3 is
        // loaded and cached separately.
        String key = RequestContext.get().getAccountId() + "." + model;
        FormSetting setting = settings.get(key);
        if (setting == null) {
            setting = loadFormSetting(formNum, model);
            settings.put(key, setting);
        }
        return setting;
    }

    private static FormSetting loadFormSetting(String formNum, int model) {
        String sql = "select a.fnumber from t_meta_formdesign f inner join t_meta_bizapp a on a.fid = f.fbizappid where f.fnumber = ?";
        // Maps the form number to its app's number. If no form matches, the result is null.
        String appNum = DB.query(DBRoute.meta, sql, new Object[]{formNum}, rs -> rs.next() ? rs.getString(1) : null);
        if (StringUtils.isBlank(appNum)) {
            return new FormSetting();
        }
        // The path is appPath followed by a file name built from the app number, the form number
        // and the model.
        String content = ProductFileUtil.loadFileContent(ProductFileUtil.appPath + ProductFileUtil.getFormFileName(appNum, formNum, model));
        return StringUtils.isBlank(content) ? new FormSetting() : SerializationUtils.fromJsonString(content, FormSetting.class);
    }

    /**
     * 清除所有表单配置缓存
     */
    public static void clearCache() {
        getLocalCache().clear();
    }

    /**
     * 清除指定表单的配置缓存，为空时清除全部
     *
     * @param formNums 表单编码
     */
    public static void clearCache(List<String> formNums) {
        if (formNums == null || formNums.isEmpty()) {
            clearCache();
            return;
        }
        LocalMemoryCache cache = getLocalCache();
        for (String formNum : formNums) {
            // Removes the whole per-form map, covering every account and model for that form.
            cache.remove(formNum);
        }
    }
}
