/*
 * Stores and reads app black-list rows in T_BAS_AppBlackList on the meta route. getAppFromDB loads
 * all rows for one product model into a map keyed by app ID. getAppBlackList narrows that map to a
 * given collection of apps, and updateToDB replaces an app's row for its model. The model string
 * always goes through ProductModeTypeUtil, so an unknown value reads and writes the Standard rows.
 */
package kd.bos.designer.productmodel.kit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.designer.productmodel.model.AppBlackListInfo;

/**
 * 应用黑名单的保存与读取
 */
public class AppBlackListSaveHelper {

    private static final String TABLE = "T_BAS_AppBlackList";

    /**
     * 取给定应用在该产品模式下已保存的黑名单
     *
     * @param modelType 产品模式
     * @param apps      应用
     * @return 应用ID -> 应用黑名单
     */
    public static Map<String, AppBlackListInfo> getAppBlackList(String modelType, DynamicObjectCollection apps) {
        // All rows for the model are loaded once and then looked up per app. Apps with no saved
        // row are left out of the result instead of being mapped to null.
        Map<String, AppBlackListInfo> appInfos = getAppFromDB(modelType);
        Map<String, AppBlackListInfo> result = new HashMap<>(16);
        for (DynamicObject app : apps) {
            AppBlackListInfo info = appInfos.get(app.getString("id"));
            if (info != null) {
                // The result key is the stored app ID, which equals the app's "id" used for the
                // lookup.
                result.put(info.getAppId(), info);
            }
        }
        return result;
    }

    /**
     * A null info is ignored. The model type on info is overwritten from modelType, so "3" gives 3
     * and "x" gives 1.
     */
    public static void updateToDB(String modelType, AppBlackListInfo info) {
        if (info == null) {
            return;
        }
        info.setModelType(ProductModeTypeUtil.getType(modelType).getValue());
        IDataEntityType dt = OrmUtils.getDataEntityType(AppBlackListInfo.class);
        // The delete and the save both run inside one TX.required handle, which try-with-resources
        // closes.
        try (TXHandle h = TX.required()) {
            String sql = String.format("delete from %s where fappid = ? and fmodeltype = '%s' ", TABLE, info.getModelType());
            DB.execute(DBRoute.meta, sql, new Object[]{info.getAppId()});
            BusinessDataWriter.save(dt, new Object[]{info});
        }
    }

    /**
     * Rows are keyed by FAPPID. If several rows share an app ID for the model, the last one read
     * wins.
     */
    public static Map<String, AppBlackListInfo> getAppFromDB(String modelType) {
        String sql = String.format("select FID, FCLOUDID, FAPPID, FAPPNAME, FAPPNUM, FDISABLE, FFUNCTIONDISPLAY, FFUNCTIONINNER, "
                + "FFEATUREDISPLAY, FFEATUREINNER, FMODELTYPE from %s where FMODELTYPE = '%s'", TABLE, ProductModeTypeUtil.getType(modelType).getValue());
        return DB.query(DBRoute.meta, sql, rs -> {
            Map<String, AppBlackListInfo> map = new HashMap<>(16);
            while (rs.next()) {
                // The eight-argument constructor leaves the feature columns and the model type
                // unset, so the setters below fill them.
                AppBlackListInfo info = new AppBlackListInfo(rs.getLong("FID"), rs.getString("FCLOUDID"), rs.getString("FAPPID"),
                        rs.getString("FAPPNAME"), rs.getString("FAPPNUM"), rs.getBoolean("FDISABLE"),
                        rs.getString("FFUNCTIONDISPLAY"), rs.getString("FFUNCTIONINNER"));
                info.setFeatureDisplay(rs.getString("FFEATUREDISPLAY"));
                info.setFeatureInner(rs.getString("FFEATUREINNER"));
                info.setModelType(rs.getInt("FMODELTYPE"));
                map.put(info.getAppId(), info);
            }
            return map;
        });
    }

    /**
     * 云下的所有应用ID
     */
    public static Set<String> getAppIdsByCloud(String cloudId) {
        // Returns the IDs of all apps whose fbizcloudid equals cloudId. An unknown cloud gives an
        // empty set.
        return DB.query(DBRoute.meta, "select fid from t_meta_bizapp where fbizcloudid = ?", new Object[]{cloudId}, rs -> {
            Set<String> ids = new HashSet<>(16);
            while (rs.next()) {
                ids.add(rs.getString("fid"));
            }
            return ids;
        });
    }
}
