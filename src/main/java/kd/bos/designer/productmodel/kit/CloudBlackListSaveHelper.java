/*
 * Keeps the cloud-level product black list consistent across three stores: a per-model-type cache
 * of serialized maps, the T_BAS_CloudBlackList table on the meta route, and exported black list
 * files. Reads come from the table. They fall back to the black list setting file only when the
 * table has no rows for the model type and the public parameter allows it. Writes delete a cloud's
 * row and save it again inside one transaction, and the cache helpers merge into the cached map
 * and store the whole map back. Exports merge cloud rows with app and form rows from the sibling
 * helpers into a ProductBlackList, keeping only entries marked disabled.
 */
package kd.bos.designer.productmodel.kit;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.designer.productmodel.model.AppBlackListInfo;
import kd.bos.designer.productmodel.model.CloudBlackListInfo;
import kd.bos.designer.productmodel.model.CloudBlackListMap;
import kd.bos.designer.productmodel.model.FeatureBlackListInfo;
import kd.bos.designer.productmodel.model.FormBlackListInfo;
import kd.bos.designer.productmodel.model.FunctionBlackListInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.param.ParameterReader;
import kd.bos.productmodel.ProductBlackList;
import kd.bos.productmodel.ProductFileServiceHelper;

public class CloudBlackListSaveHelper {

    /**
     * Public parameter key read by isLoadBlackList; it decides whether getCloudBlackList may fall
     * back to the black list setting file.
     */
    private static String LOAD_BLACK_LIST = "loadblacklist";

    /**
     * Always writes to the Standard model type cache and creates the entry for id when it is
     * absent; a null id does nothing. For example, with {"c1":{"a":"x"}} cached, ("c1","b","y")
     * stores {"c1":{"a":"x","b":"y"}}.
     */
    public static void UpdateToCache(String id, String key, String value) {
        if (id == null) {
            return;
        }
        String o = BlackListCacheUtils.getFromCache(ProductModelType.Standard, BlackListType.Cloud);
        // Used as is only when nothing is cached yet; otherwise it is replaced by the parsed cache
        // content.
        Map<String, Map<String, Object>> clouds = new HashMap<>(10);
        if (o != null) {
            // Parsed as a plain map of maps rather than CloudBlackListMap, so nested values stay
            // raw maps keyed by field name.
            clouds = SerializationUtils.fromJsonString(o, Map.class);
            Map<String, Object> cloud = clouds.get(id);
            if (cloud == null) {
                cloud = new HashMap<>(10);
                clouds.put(id, cloud);
            }
            cloud.put(key, value);
        } else {
            Map<String, Object> cloud = new HashMap<>(10);
            cloud.put(key, value);
            clouds.put(id, cloud);
        }
        BlackListCacheUtils.putToCache(ProductModelType.Standard, BlackListType.Cloud, clouds);
    }

    /**
     * Reads the cached map for the model type, puts info under its cloud id (replacing any entry
     * with that id), then writes the whole map back. A null info leaves the cache untouched.
     */
    @Deprecated
    public static void updateToCache(String modelType, CloudBlackListInfo info) {
        if (info == null) {
            return;
        }
        Map<String, CloudBlackListInfo> clouds = getCloudFromCache(modelType);
        clouds.put(info.getCloudId(), info);
        BlackListCacheUtils.putToCache(ProductModeTypeUtil.getType(modelType),
                BlackListType.Cloud, clouds);
    }

    /**
     * Batch form of updateToCache: entries in infos overwrite cached entries with the same key and
     * all others are kept. A null or empty map leaves the cache untouched.
     */
    @Deprecated
    public static void updateToCacheBatch(String modelType, Map<String, CloudBlackListInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        Map<String, CloudBlackListInfo> clouds = getCloudFromCache(modelType);
        clouds.putAll(infos);
        BlackListCacheUtils.putToCache(ProductModeTypeUtil.getType(modelType), BlackListType.Cloud,clouds);
    }

    /**
     * Makes info the only row for its cloud id in the model type. The delete and the save share
     * the TX.required block, so they commit or roll back together. A null info is ignored.
     */
    public static void updateToDB(String modelType, CloudBlackListInfo info) {
        if (info == null) {
            return;
        }
        // Stamps the numeric model type onto the caller's object before saving, so the stored row
        // matches the type used by the delete.
        info.setModelType(ProductModeTypeUtil.getType(modelType).getValue());
        IDataEntityType dt = OrmUtils.getDataEntityType(CloudBlackListInfo.class);
        try (TXHandle h = TX.required()) {
            delete(info, modelType);
            BusinessDataWriter.save(dt, new Object[]{info});
        }
    }

    /**
     * Removes every row with this cloud id and model type, whatever its FID. The model type value
     * is formatted into the SQL text, and the cloud id is bound as a parameter.
     */
    private static void delete(CloudBlackListInfo info, String modelType) {
        String sql = String.format("delete from %s where fcloudid = ? and fmodeltype = '%s' ",
                "T_BAS_CloudBlackList", ProductModeTypeUtil.getType(modelType).getValue());
        DB.execute(DBRoute.meta, sql, new Object[]{info.getCloudId()});
    }

    /**
     * Writes entries one at a time through updateToDB, each in its own TX.required block, so the
     * batch is not one combined delete and insert.
     */
    public static void updateToDBBatch(String modelType, Map<String, CloudBlackListInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        for (Map.Entry<String, CloudBlackListInfo> entry : infos.entrySet()) {
            updateToDB(modelType, entry.getValue());
        }
    }

    /**
     * Stored rows for the model type take precedence. Only when there are none, and loading is
     * enabled, are infos built from the setting file. Every built info is marked disabled, gets a
     * fresh global id and is not persisted. In all other cases an empty map is returned.
     */
    public static Map<String, CloudBlackListInfo> getCloudBlackList(String modelType,
                                                                    DynamicObjectCollection clouds) {
        Map<String, CloudBlackListInfo> cloudInfos = getCloudFromDB(modelType);
        if (cloudInfos != null && !cloudInfos.isEmpty()) {
            return cloudInfos;
        }
        // nothing stored yet: fall back to the black list setting file if enabled
        if (isLoadBlackList()) {
            ProductBlackList blackList = ProductFileServiceHelper.loadBlackListSetting();
            if (blackList != null && !blackList.getCloudBlackList().isEmpty()) {
                List<String> cloudBlackList = blackList.getCloudBlackList();
                cloudInfos = new HashMap<>(cloudBlackList.size());
                // Lets each listed cloud id pick up its name and number from the supplied
                // collection, matched on the "id" field.
                Map<String, DynamicObject> cloudsMap = groupClouds(clouds);
                for (String cloudId : cloudBlackList) {
                    // Cloud ids not found in the collection keep empty name and number.
                    String cloudName = "";
                    String cloudNum = "";
                    DynamicObject cloudValue = cloudsMap.get(cloudId);
                    if (cloudValue != null) {
                        cloudName = cloudValue.getString("name");
                        cloudNum = cloudValue.getString("number");
                    }
                    // A new id is generated on every call, so repeated fallback reads give the
                    // same cloud different ids.
                    long id = DB.genGlobalLongId();
                    CloudBlackListInfo info = new CloudBlackListInfo(id, cloudId, cloudName, cloudNum, true);
                    cloudInfos.put(cloudId, info);
                }
                return cloudInfos;
            }
        }
        return new HashMap<>(1);
    }

    /**
     * Returns an empty mutable map when nothing is cached, so callers can put into it and store it
     * back.
     */
    private static Map<String, CloudBlackListInfo> getCloudFromCache(String modelType) {
        String o = BlackListCacheUtils.getFromCache(ProductModeTypeUtil.getType(modelType), BlackListType.Cloud);
        Map<String, CloudBlackListInfo> clouds = new HashMap<>(10);
        if (o != null) {
            clouds = SerializationUtils.fromJsonString(o, CloudBlackListMap.class);
        }
        return clouds;
    }

    /**
     * Loads every row of the model type into a map keyed by FCLOUDID. If two rows share a cloud
     * id, the one read later in result order wins.
     */
    private static Map<String, CloudBlackListInfo> getCloudFromDB(String modelType) {
        String sql = String.format("select FID, FCLOUDID, FCLOUDNUM, FCLOUDNAME, FDISABLE, FMODELTYPE from %s where FMODELTYPE = '%s'", "T_BAS_CloudBlackList", ProductModeTypeUtil.getType(modelType).getValue());
        ResultSetHandler<Map<String, CloudBlackListInfo>> callBackHandler = (rs) -> {
            Map<String, CloudBlackListInfo> map = new HashMap<>(16);
            try {
                while (rs.next()) {
                    long id = rs.getLong("FID");
                    String cloudId = rs.getString("FCLOUDID");
                    String cloudNum = rs.getString("FCLOUDNUM");
                    String cloudName = rs.getString("FCLOUDNAME");
                    boolean disable = rs.getBoolean("FDISABLE");
                    int type = rs.getInt("FMODELTYPE");
                    CloudBlackListInfo info = new CloudBlackListInfo(id, cloudId, cloudName, cloudNum, disable);
                    info.setModelType(type);
                    map.put(cloudId, info);
                }
            } catch (SQLException e) {
                // Wraps the SQL failure in a KDException with the SQL error code, so the handler's
                // caller sees a platform exception.
                throw new KDException(e, BosErrorCode.sQL, new Object[]{String.format("Error:%s", e.getMessage())});
            }
            return map;
        };
        return DB.query(DBRoute.meta, sql, callBackHandler);
    }

    /**
     * Drops only the cached cloud map for the model type; table rows are not touched.
     */
    public static void clearCache(String modelType) {
        BlackListCacheUtils.removeCache(ProductModeTypeUtil.getType(modelType), BlackListType.Cloud);
    }

    /**
     * Deletes all cloud rows of the model type without opening a transaction here and without
     * clearing the cache; callers pair it with clearCache if needed.
     */
    public static void deleteAll(String modelType) {
        String sql =
                String.format("delete from %s where fmodeltype = '%s' ", "T_BAS_CloudBlackList",
                        ProductModeTypeUtil.getType(modelType).getValue());
        DB.execute(DBRoute.meta, sql);
    }

    /**
     * Builds the full black list from the table and returns whatever saveBlackListAsTempFile
     * returns for it.
     */
    public static String exportResourceFile(String modelType) {
        return ProductFileServiceHelper.saveBlackListAsTempFile(createPblByModeType(modelType),
                ProductModeTypeUtil.getType(modelType).getValue());
    }

    /**
     * Same source data as exportResourceFile, handed to the clear-file variant of the file
     * service.
     */
    public static String exportClearResourceFile(String modelType) {
        return ProductFileServiceHelper.saveBlackListAsClearTempFile(createPblByModeType(modelType),
                ProductModeTypeUtil.getType(modelType).getValue());
    }

    /**
     * Each of the three id lists holds only disabled entries, and a null or empty source map gives
     * an empty list. Menu and feature lists are set per app whenever the inner JSON is non-blank,
     * even for apps that are not disabled. For example, app A with disable false and functionInner
     * listing menus m1 and m2 is absent from appIds but still gets setAppMenuBlackList(A, [m1,
     * m2]).
     */
    private static ProductBlackList createPblByModeType(String modelType) {
        Map<String, CloudBlackListInfo> cloudInfos = getCloudFromDB(modelType);
        Map<String, AppBlackListInfo> appInfos = AppBlackListSaveHelper.getAppFromDB(modelType);
        Map<String, FormBlackListInfo> formInfos = FormBlackListSaveHelper.getFormFromDB(modelType);
        ProductBlackList pbl = ProductFileServiceHelper.createProductBlackList();
        if (cloudInfos == null || cloudInfos.isEmpty()) {
            pbl.setCloudBlackList(new ArrayList<>(1));
        } else {
            List<String> cloudIds = new ArrayList<>(10);
            for (Map.Entry<String, CloudBlackListInfo> entry : cloudInfos.entrySet()) {
                CloudBlackListInfo info = entry.getValue();
                if (info.isDisable()) {
                    cloudIds.add(info.getCloudId());
                }
            }
            pbl.setCloudBlackList(cloudIds);
        }
        if (appInfos == null || appInfos.isEmpty()) {
            pbl.setAppBlackList(new ArrayList<>(1));
        } else {
            List<String> appIds = new ArrayList<>(10);
            for (Map.Entry<String, AppBlackListInfo> entry : appInfos.entrySet()) {
                AppBlackListInfo info = entry.getValue();
                if (info.isDisable()) {
                    appIds.add(info.getAppId());
                }
                // functionInner holds a JSON array of function entries; only their menu ids are
                // exported.
                if (StringUtils.isNotBlank(info.getFunctionInner())) {
                    List<FunctionBlackListInfo> functions =
                            SerializationUtils.fromJsonStringToList(info.getFunctionInner(), FunctionBlackListInfo.class);
                    List<String> funcIds = new ArrayList<>(functions.size());
                    for (FunctionBlackListInfo funcInfo : functions) {
                        funcIds.add(funcInfo.getMenuId());
                    }
                    pbl.setAppMenuBlackList(info.getAppId(), funcIds);
                }
                // featureInner holds a JSON array of feature entries; only their feature numbers
                // are exported.
                if (StringUtils.isNotBlank(info.getFeatureInner())) {
                    List<FeatureBlackListInfo> features =
                            SerializationUtils.fromJsonStringToList(info.getFeatureInner(), FeatureBlackListInfo.class);
                    List<String> featureNums = new ArrayList<>(features.size());
                    for (FeatureBlackListInfo featureInfo : features) {
                        featureNums.add(featureInfo.getFeatureNumber());
                    }
                    pbl.setFeatureBlackList(info.getAppId(), featureNums);
                }

            }
            pbl.setAppBlackList(appIds);
        }
        if (formInfos == null || formInfos.isEmpty()) {
            pbl.setFormBlackList(new ArrayList<>(1));
        } else {
            List<String> formIds = new ArrayList<>(10);
            for (Map.Entry<String, FormBlackListInfo> entry : formInfos.entrySet()) {
                FormBlackListInfo info = entry.getValue();
                if (info.isDisable()) {
                    formIds.add(info.getFormId());
                }
            }
            pbl.setFormBlackList(formIds);
        }
        return pbl;
    }

    /**
     * Exports the black list for the single cloud of blackList. The cloud list holds at most that
     * cloud id, and only when its stored row is disabled. Apps are matched on the cloud id stored
     * in their own rows. Forms are matched through the app ids that getAppIdsByCloud returns for
     * the cloud.
     */
    public static String exportResourceFile(String modelType, CloudBlackListInfo blackList) {
        Map<String, CloudBlackListInfo> cloudInfos = getCloudFromDB(modelType);
        Map<String, AppBlackListInfo> appInfos = AppBlackListSaveHelper.getAppFromDB(modelType);
        Map<String, FormBlackListInfo> formInfos = FormBlackListSaveHelper.getFormFromDB(modelType);
        ProductBlackList pbl = ProductFileServiceHelper.createProductBlackList();
        if (cloudInfos == null || cloudInfos.isEmpty()) {
            pbl.setCloudBlackList(new ArrayList<>(1));
        } else {
            List<String> cloudIds = new ArrayList<>(10);
            for (Map.Entry<String, CloudBlackListInfo> entry : cloudInfos.entrySet()) {
                CloudBlackListInfo info = entry.getValue();
                if (info.isDisable() && info.getCloudId().equals(blackList.getCloudId())) {
                    cloudIds.add(info.getCloudId());
                }
            }
            pbl.setCloudBlackList(cloudIds);
        }
        List<String> appIds = new ArrayList<>(10);
        if (appInfos == null || appInfos.isEmpty()) {
            pbl.setAppBlackList(new ArrayList<>(1));
        } else {
            for (Map.Entry<String, AppBlackListInfo> entry : appInfos.entrySet()) {
                AppBlackListInfo info = entry.getValue();
                // Skipping other clouds' apps first keeps their menu and feature lists out of this
                // export, not just their app ids.
                if (!info.getCloudId().equals(blackList.getCloudId())) {
                    continue;
                }
                if (info.isDisable()) {
                    appIds.add(info.getAppId());
                }
                if (StringUtils.isNotBlank(info.getFunctionInner())) {
                    List<FunctionBlackListInfo> functions =
                            SerializationUtils.fromJsonStringToList(info.getFunctionInner(), FunctionBlackListInfo.class);
                    List<String> funcIds = new ArrayList<>(functions.size());
                    for (FunctionBlackListInfo funcInfo : functions) {
                        funcIds.add(funcInfo.getMenuId());
                    }
                    pbl.setAppMenuBlackList(info.getAppId(), funcIds);
                }
                if (StringUtils.isNotBlank(info.getFeatureInner())) {
                    List<FeatureBlackListInfo> features =
                            SerializationUtils.fromJsonStringToList(info.getFeatureInner(), FeatureBlackListInfo.class);
                    List<String> feaNums = new ArrayList<>(features.size());
                    for (FeatureBlackListInfo fea : features) {
                        feaNums.add(fea.getFeatureNumber());
                    }
                    pbl.setFeatureBlackList(info.getAppId(), feaNums);
                }

            }
            pbl.setAppBlackList(appIds);
        }
        // Fetched even when there are no form rows; forms whose app is outside this set are left
        // out.
        Set<String> appIdsByCloud = AppBlackListSaveHelper.getAppIdsByCloud(blackList.getCloudId());
        if (formInfos == null || formInfos.isEmpty()) {
            pbl.setFormBlackList(new ArrayList<>(1));
        } else {
            List<String> formIds = new ArrayList<>(10);
            for (Map.Entry<String, FormBlackListInfo> entry : formInfos.entrySet()) {
                FormBlackListInfo info = entry.getValue();
                if (info.isDisable() && appIdsByCloud.contains(info.getAppId())) {
                    formIds.add(info.getFormId());
                }
            }
            pbl.setFormBlackList(formIds);
        }
        // Unlike the full export, blackList is passed on to the file service together with the
        // filtered list.
        return ProductFileServiceHelper.saveBlackListAsTempFile(pbl,
                ProductModeTypeUtil.getType(modelType).getValue(), blackList);
    }

    /**
     * Clears the black list cache and the form cache held by ProductFileServiceHelper, passing an
     * empty form list. The table and this class's cache are not touched.
     */
    public static void resetBlackList(String modelType) {
        ProductFileServiceHelper.clearBlackListCache();
        ProductFileServiceHelper.clearFormCache(new ArrayList<>());
    }

    /**
     * Indexes clouds by their "id" string, with later duplicates overwriting earlier ones. A null
     * or empty collection gives an empty map.
     */
    private static Map<String, DynamicObject> groupClouds(DynamicObjectCollection clouds) {
        if (clouds == null || clouds.isEmpty()) {
            return new HashMap<>(1);
        }

        Map<String, DynamicObject> map = new HashMap<>(clouds.size());
        for (DynamicObject obj : clouds) {
            String cloudId = obj.getString("id");
            map.put(cloudId, obj);
        }
        return map;
    }

    /**
     * Returns false when the key is missing or its value is blank. Any other value is cast to
     * boolean, so it must be a Boolean. For example, {"loadblacklist": true} gives true and
     * {"loadblacklist": ""} gives false.
     */
    protected static boolean isLoadBlackList() {
        Map<String, Object> paramData = ParameterReader.loadPublicParameterFromCache();
        if (!paramData.containsKey(LOAD_BLACK_LIST)) {
            return false;
        }
        Object value = paramData.get(LOAD_BLACK_LIST);
        return StringUtils.isBlank(value) ? false : (boolean) value;
    }
}
