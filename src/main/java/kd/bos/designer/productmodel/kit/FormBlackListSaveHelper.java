/*
 * Keeps per-form blacklist rows for a product mode in a meta-database table, serves them to the
 * designer through a per-mode cache, and builds an app's form resource zip from the saved rows.
 * Reads check the cache first. On a miss, every row of the mode is loaded from the database and
 * the whole list is cached, so later calls for any app are filtered in memory. Each write deletes
 * and re-inserts one form's row inside a transaction, then drops the mode's cache entry so the
 * next read reloads. Export reads the database directly, not the cache, and hands the collected
 * settings to ProductFileServiceHelper for zipping and encryption.
 */
package kd.bos.designer.productmodel.kit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.designer.productmodel.model.AppBlackListInfo;
import kd.bos.designer.productmodel.model.ControlBlackListInfo;
import kd.bos.designer.productmodel.model.FieldBlackListInfo;
import kd.bos.designer.productmodel.model.FormBlackListInfo;
import kd.bos.productmodel.FormSetting;
import kd.bos.productmodel.ProductFileServiceHelper;

/**
 * 表单黑名单的保存、读取（经缓存）与应用表单资源文件的导出
 */
public class FormBlackListSaveHelper {

    /**
     * One row per form and mode; the delete in updateToDB and the select in getFormFromDB both key
     * rows on form id and mode type.
     */
    private static final String TABLE = "T_BAS_FormBlackList";

    /**
     * 取给定表单在该产品模式下已保存的黑名单
     *
     * @param modelType 产品模式
     * @param appId     应用ID
     * @param forms     表单ID -> 表单
     * @return 表单ID -> 表单黑名单
     */
    public static Map<String, FormBlackListInfo> getFormBlackList(String modelType, String appId, Map<Object, DynamicObject> forms) {
        // The resolved enum keys the cache; getFormFromDB resolves the same string again on its
        // own for the SQL value.
        ProductModelType type = ProductModeTypeUtil.getType(modelType);
        // The cache holds the whole mode's list as one JSON string, not per app, so a hit skips
        // the database entirely; null means there is no entry or a write has cleared it.
        String o = BlackListCacheUtils.getFromCache(type, BlackListType.Form);
        List<FormBlackListInfo> infos;
        if (o != null) {
            infos = SerializationUtils.fromJsonStringToList(o, FormBlackListInfo.class);
        } else {
            // On a miss every row of the mode is loaded and cached, including forms outside the
            // requested map, so one load serves all later calls until clearCache runs.
            infos = new ArrayList<>(getFormFromDB(modelType).values());
            BlackListCacheUtils.putToCache(type, BlackListType.Form, infos);
        }
        // A null forms map yields an empty result rather than an error; only rows whose form id is
        // a key of forms are kept, e.g. cached rows for A and B with forms {B} give {B}.
        Map<String, FormBlackListInfo> result = new HashMap<>(16);
        for (FormBlackListInfo info : infos) {
            if (forms != null && forms.containsKey(info.getFormId())) {
                result.put(info.getFormId(), info);
            }
        }
        return result;
    }

    public static void updateToDB(String modelType, FormBlackListInfo info) {
        if (info == null) {
            return;
        }
        // The mode on the info is overwritten from the argument, so callers need not set it; this
        // resolved numeric value is also what the delete matches.
        info.setModelType(ProductModeTypeUtil.getType(modelType).getValue());
        IDataEntityType dt = OrmUtils.getDataEntityType(FormBlackListInfo.class);
        // Delete and insert share one transaction, so a failing save does not leave the form's row
        // deleted.
        try (TXHandle h = TX.required()) {
            // Removing the form's existing row for this mode before saving keeps at most one row
            // per form and mode; rows of other modes are untouched.
            String sql = String.format("delete from %s where fformid = ? and fmodeltype = '%s' ", TABLE, info.getModelType());
            DB.execute(DBRoute.meta, sql, new Object[]{info.getFormId()});
            BusinessDataWriter.save(dt, new Object[]{info});
        }
        // Cleared after the transaction block closes, so the next read reloads the new row instead
        // of the cached list.
        clearCache(modelType);
    }

    public static void updateToDBBatch(String modelType, Map<String, FormBlackListInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        // Entry keys are ignored: each value's own form id decides which row is replaced, and null
        // values are skipped by updateToDB.
        try (TXHandle h = TX.required()) {
            for (Map.Entry<String, FormBlackListInfo> entry : infos.entrySet()) {
                updateToDB(modelType, entry.getValue());
            }
        }
        // 外层事务提交后再清一次，提交前被其他请求读回的旧数据不留在缓存中
        clearCache(modelType);
    }

    /**
     * Always hits the database, bypassing the cache; the map is keyed by form id, so if two rows
     * shared a form id, the one read later would win.
     */
    public static Map<String, FormBlackListInfo> getFormFromDB(String modelType) {
        String sql = String.format("select * from %s where FMODELTYPE = '%s'", TABLE, ProductModeTypeUtil.getType(modelType).getValue());
        return DB.query(DBRoute.meta, sql, rs -> {
            Map<String, FormBlackListInfo> map = new HashMap<>(16);
            while (rs.next()) {
                // Each column maps onto one field of the info; the *Inner columns hold the JSON
                // lists that export parses, and the *Display columns are copied as they are.
                FormBlackListInfo info = new FormBlackListInfo(rs.getLong("FID"), rs.getString("FAPPID"), rs.getString("FFORMID"),
                        rs.getString("FFORMNAME"), rs.getString("FFORMNUMBER"));
                info.setDisable(rs.getBoolean("FDISABLE"));
                info.setControlDisplay(rs.getString("FCONTROLDISPLAY"));
                info.setControlInner(rs.getString("FCONTROLINNER"));
                info.setFieldDisplay(rs.getString("FFIELDDISPLAY"));
                info.setFieldInner(rs.getString("FFIELDINNER"));
                info.setListFieldDisplay(rs.getString("FLISTFIELDDISPLAY"));
                info.setListFieldInner(rs.getString("FLISTFIELDINNER"));
                info.setListCtlDisplay(rs.getString("FLISTCTLDISPLAY"));
                info.setListCtlInner(rs.getString("FLISTCTLINNER"));
                info.setModelType(rs.getInt("FMODELTYPE"));
                map.put(info.getFormId(), info);
            }
            return map;
        });
    }

    /**
     * Drops only the form-blacklist entry of this mode; other blacklist types and other modes keep
     * their cache.
     */
    public static void clearCache(String modelType) {
        BlackListCacheUtils.removeCache(ProductModeTypeUtil.getType(modelType), BlackListType.Form);
    }

    /**
     * 导出应用下各表单的资源文件（formBlackList.zip）
     *
     * @param productModel 产品模式
     * @param app          应用黑名单
     * @return 下载地址，应用下没有表单黑名单时为 null
     */
    public static String exportResourceFile(String productModel, AppBlackListInfo app) {
        // A LinkedHashMap keeps forms in the order they are added here, which becomes the order of
        // the zip entries.
        Map<String, FormSetting> settings = new LinkedHashMap<>(16);
        for (FormBlackListInfo info : getFormFromDB(productModel).values()) {
            // Only rows of this app are exported; app.getAppId() is dereferenced, so the app must
            // carry an id.
            if (!app.getAppId().equals(info.getAppId())) {
                continue;
            }
            FormSetting setting = new FormSetting();
            // Controls are parsed as ControlBlackListInfo and the three field lists as
            // FieldBlackListInfo; each item adds its key with its parent id under its category
            // key.
            if (StringUtils.isNotBlank(info.getControlInner())) {
                for (ControlBlackListInfo control : SerializationUtils.fromJsonStringToList(info.getControlInner(), ControlBlackListInfo.class)) {
                    setting.addItem(FormSetting.KEY_CONTROLS, control.getKey(), control.getParentId());
                }
            }
            addFields(setting, FormSetting.KEY_FIELDS, info.getFieldInner());
            addFields(setting, FormSetting.KEY_LISTFIELDS, info.getListFieldInner());
            addFields(setting, FormSetting.KEY_LISTCTLS, info.getListCtlInner());
            // Forms whose setting stays empty are left out; entries are keyed by form number,
            // which names the file inside the zip.
            if (!setting.isEmpty()) {
                settings.put(info.getFormNumber(), setting);
            }
        }
        // When no form of the app has anything to export, no file is created and null is returned;
        // the app tab turns this into a tip to configure forms first.
        if (settings.isEmpty()) {
            return null;
        }
        return ProductFileServiceHelper.saveFormSettingAsZipFile(app.getAppNum(), settings,
                ProductModeTypeUtil.getType(productModel).getValue());
    }

    /**
     * Blank JSON is skipped before parsing. Otherwise each field's key and parent id go under the
     * given category, e.g. listfields [{key:billno}] adds billno under KEY_LISTFIELDS with a null
     * parent when none is set.
     */
    private static void addFields(FormSetting setting, String type, String fieldInner) {
        if (StringUtils.isBlank(fieldInner)) {
            return;
        }
        for (FieldBlackListInfo field : SerializationUtils.fromJsonStringToList(fieldInner, FieldBlackListInfo.class)) {
            setting.addItem(type, field.getKey(), field.getParentId());
        }
    }
}
