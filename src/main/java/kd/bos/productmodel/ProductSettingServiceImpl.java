/*
 * Implements ProductSettingService by gating every lookup on two conditions: the static
 * applyModelSetting switch, and a license mode type of 2 or 4. When both hold, app, cloud, menu
 * and feature blacklists come from BlackSettingCacheManager, and per-form control and field
 * settings come from FormSettingCacheManager.getCacheData. When either fails, most methods return
 * a new empty list or map, getBlackMenuAndApp returns null, hasBlackFeature returns false and
 * clearAllCache does nothing. Arguments that may be an app id or an app number are first
 * normalized through getAppId.
 */
package kd.bos.productmodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.orm.query.QFilter;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

public class ProductSettingServiceImpl implements ProductSettingService {

    private static Log log = LogFactory.getLog(ProductSettingServiceImpl.class);

    /**
     * System property key; it is read at class load and again each time the configuration listener
     * fires.
     */
    private static final String PRODUCTMODELENABLE = "sys.productmodelsetting.enable";

    /**
     * 是否启用产品模式配置，默认启用，参数变更时实时刷新
     */
    private static boolean applyModelSetting = true;
    static {
        // Defaults to true when the property is absent. Boolean.parseBoolean is true only for
        // "true" in any letter case, so any other value, for example "yes", turns the gating off.
        applyModelSetting = Boolean.parseBoolean(System.getProperty(PRODUCTMODELENABLE, Boolean.TRUE.toString()));
        ConfigurationUtil.observeChange(PRODUCTMODELENABLE, new ConfigurationChangeListener() {

            @Override
            public void onChange(Object key, Object newValue){
                // Re-reads the system property instead of using newValue, so the switch follows
                // whatever the property holds at notification time.
                applyModelSetting = Boolean.parseBoolean(System.getProperty(PRODUCTMODELENABLE, Boolean.TRUE.toString()));
            }
        });
    }


    private String getLogMessage() {
        // The localized text has two positional placeholders, filled with the mode type and the
        // JSON of the blacklist map.
        return ResManager.loadKDString("运行模式：%1$s，应用黑名单：%2$s", "ProductSettingServiceImpl_0", "bos-productmodel-resource", new Object[0]);
    }

    /**
     * 实时获取应用标识黑名单
     * @return 应用编号黑名单下应用标识集合
     */
    @Override
    public List<String> getAppNumBlackList() {
        // isUltimateMode queries the license service on every call, so a change of mode takes
        // effect immediately.
        if(applyModelSetting && isUltimateMode()) {
            Map<String, String> datas = BlackSettingCacheManager.getAllAppInfoBlackList();
            log.info(String.format(getLogMessage(), getProductModel(), datas == null ? "" : SerializationUtils.toJsonString(datas)));
            // Returns the values of the app-info map, while getAppIdBlackList returns the keys of
            // the same map. The list is a fresh ArrayList, so callers can change it without
            // altering the cached map.
            return datas == null ? new ArrayList<>() : new ArrayList<>(datas.values());
        }
        return new ArrayList<>();
    }

    /**
     * 实时获取应用黑名单
     * @return 应用标识黑名单下应用编号
     */
    @Override
    public List<String> getAppIdBlackList() {
        if(applyModelSetting && isUltimateMode()) {
            Map<String, String> datas = BlackSettingCacheManager.getAllAppInfoBlackList();
            log.info(String.format(getLogMessage(), getProductModel(), datas == null ? "" : SerializationUtils.toJsonString(datas)));
            // Keys of the same map whose values getAppNumBlackList returns.
            return datas == null ? new ArrayList<>() : new ArrayList<>(datas.keySet());
        }
        return new ArrayList<>();
    }
    
    /**
     * 实时获取云标识黑名单
     * @return cloudId集合
     */
    @Override
    public List<String> getCloudIdBlackList() {
        if(applyModelSetting && isUltimateMode()) {
            Map<String, String> datas = BlackSettingCacheManager.getAllBlackCloudList();
            log.info(String.format(getLogMessage(), getProductModel(), datas == null ? "" : SerializationUtils.toJsonString(datas)));
            // Only the keys of the cloud map are returned.
            return datas == null ? new ArrayList<>() : new ArrayList<>(datas.keySet());
        }
        return new ArrayList<>();
    }

    /**
     * 实时获取表单标识的黑名单列表
     *
     * @return 表单标识黑名单
     */
    @Override
    public List<String> getFormBlackList() {
        if(applyModelSetting && isUltimateMode()) {
            Map<String, String> datas = BlackSettingCacheManager.getAllFormInfoBlackList();
            log.info(String.format(ResManager.loadKDString("运行模式：%1$s，表单黑名单：%2$s", "ProductSettingServiceImpl_1", "bos-productmodel-resource", new Object[0]),
                    getProductModel(), datas == null ? "" : SerializationUtils.toJsonString(datas)));
            // Values of the form-info map, while getFormIdBlackListByAppId returns keys instead.
            return datas == null ? new ArrayList<>() : new ArrayList<>(datas.values());
        }
        return new ArrayList<>();
    }

    /**
     * 根据应用id实时获取表单标识黑名单
     *
     * @param id 应用标识或编号。
     * @return 表单标识黑名单
     */
    @Override
    public List<String> getFormBlackListByAppId(String id) {
        if(applyModelSetting && isUltimateMode()) {
            // Normalizes an app number to its id so the cache lookup is always by id.
            id = getAppId(id);
            Map<String, String> datas = BlackSettingCacheManager.getFormInfoBlackListByAppId(id);
            return datas == null ? new ArrayList<>() : new ArrayList<>(datas.values());
        }
        return new ArrayList<>();
    }

    /**
     * Tries the argument as an app number and falls back to it unchanged when no id is found. For
     * example, a number that maps to id "123" yields "123", and an unmatched "123" also yields
     * "123".
     */
    private String getAppId(String idOrNum){
        String appId = AppReader.getAppIdByNumber(idOrNum);
        if(StringUtils.isBlank(appId)){
            return idOrNum;
        }
        return appId;
    }

    /**
     * 根据应用id实时获取表单黑名单
     *
     * @param id 应用标识或编号。
     * @return 表单黑名单
     */
    @Override
    public List<String> getFormIdBlackListByAppId(String id) {
        if(applyModelSetting && isUltimateMode()) {
            id = getAppId(id);
            Map<String, String> datas = BlackSettingCacheManager.getFormInfoBlackListByAppId(id);
            // Keys of the per-app form map, while getFormBlackListByAppId returns its values.
            return datas == null ? new ArrayList<>() : new ArrayList<>(datas.keySet());
        }
        return new ArrayList<>();
    }

    /**
     * 根据单据标识实时获取不可访问控件元数据
     *
     * @param formNum 单据标识。
     * @return 控件元数据设置
     */
    @Override
    public Map<String, Map<String, Object>> getFormCtlMetaSetting(String formNum) {
        if(applyModelSetting && isUltimateMode()) {
            // The cached object's getter result is handed back directly, with no copy made here.
            return FormSettingCacheManager.getCacheData(formNum).getFormCtlMetaSetting();
        }
        return new HashMap<>();
    }

    /**
     * 根据标识获取不可访问控件
     *
     * @param formNum 标识。
     * @return list
     */
    @Override
    public List<String> getFormDisVistCtl(String formNum) {
        if(applyModelSetting && isUltimateMode()) {
            return FormSettingCacheManager.getCacheData(formNum).getFormDisVistCtl();
        }
        return new ArrayList<>();
    }

    @Override
    public QFilter[] getFormBlacklistFilters(QFilter[] filters, String filterKey) {
        // Gating happens inside getFormBlackList; when it yields an empty list, no filter is built
        // and the caller's array comes back unchanged.
        QFilter qFilter = wrapNotinFilter(getFormBlackList(), filterKey);
        return addFilterToFilters(filters, qFilter);
    }

    private static QFilter wrapNotinFilter(List<String> formBlackList, String filterKey) {
        try {
            // Returns null when there is nothing to exclude or no key; an exception while building
            // the filter is logged and also gives null.
            if (formBlackList == null || formBlackList.isEmpty() || StringUtils.isEmpty(filterKey) ) {
                return null;
            } else {
                // Builds a filter for rows whose filterKey value is outside the form blacklist.
                return new QFilter(filterKey , "not in", formBlackList);
            }
        } catch (Exception e) {
            log.error("根据" +filterKey +"封装表单黑名单到QFilter[]有误！", e);
            return null;
        }
    }

    /**
     * Appends without changing the input array; for example, two filters plus qf give a new array
     * of three, and null filters give a one-element array.
     */
    private static QFilter[] addFilterToFilters(QFilter[] filters ,QFilter qf) {
        try {
            if (qf == null) {
                return filters;
            } else if (filters == null)
                return new QFilter[]{qf};
            else {
                List<QFilter> filterList = new ArrayList<>(Arrays.asList(filters));
                filterList.add(qf);
                return filterList.toArray(new QFilter[filterList.size()]);
            }
        } catch (Exception e) {
            log.error("添加表单黑名单到QFilter[]有误！", e);
        }
        // Reached only after an exception, so the caller gets its original array back.
        return filters;
    }

    /**
     * 根据标识获取不可访问列表控件
     *
     * @param formNum 标识。
     * @return list
     */
    @Override
    public List<String> getListDisVistCtl(String formNum) {
        if(applyModelSetting && isUltimateMode()) {
            return FormSettingCacheManager.getCacheData(formNum).getListDisVistCtl();
        }
        return new ArrayList<>();
    }

    /**
     * 根据标识获取不可访问列表字段
     *
     * @param formNum 标识。
     * @return list
     */
    @Override
    public List<String> getListDisVistField(String formNum) {
        if(applyModelSetting && isUltimateMode()) {
            return FormSettingCacheManager.getCacheData(formNum).getListDisVistField();
        }
        return new ArrayList<>();
    }

    /**
     * 移动端根据单据标识获取不可访问控件
     * @param formNum 标识
     */
    @Override
    public List<String> getMobDisVistCtl(String formNum) {
        if(applyModelSetting && isUltimateMode()) {
            return FormSettingCacheManager.getCacheData(formNum).getMobDisVistCtl();
        }
        return new ArrayList<>();
    }

    /**
     * 移动端根据列表标识获取不可访问控件
     * @param formNum 标识
     */
    @Override
    public List<String> getMobListDisVistCtl(String formNum) {
        if(applyModelSetting && isUltimateMode()) {
            return FormSettingCacheManager.getCacheData(formNum).getMobListDisVistCtl();
        }
        return new ArrayList<>();
    }

    /**
     * 根据应用标识或编号实时获取应用菜单编号黑名单
     *
     * @param id 应用标识或编号。
     * @return 应用菜单编号黑名单
     */
    @Override
    public List<String> getAppMenuBlackList(String id) {
        if(applyModelSetting && isUltimateMode()) {
            id = getAppId(id);
            List<String> menus = BlackSettingCacheManager.getBlackMenuByAppId(id);
            log.info(String.format("appid：%s,运行模式：%s，黑名单菜单：%s", id, getProductModel(), menus == null ? "" : SerializationUtils.toJsonString(menus)));
            // The manager's list is returned as is, even when null; the disabled branch returns an
            // empty list instead.
            return menus;
        }
        return new ArrayList<>();
    }

    /**
     * 根据应用编号实时获取被黑名单应用菜单编号
     *
     * @param appMap 被黑应用名称对应编号
     * @return 黑应用的菜单编号黑名单
     */
    @Override
    public Map<String, List<String>> getBlackMenuAndApp(Map<String, String> appMap) {
        if(applyModelSetting && isUltimateMode() ) {
            Map<String, List<String>> datas = BlackSettingCacheManager.getBlackMenuAndApp(appMap);
            // The log line runs getProductModel again, so the license service is queried twice on
            // this path.
            log.info(String.format("运行模式：%s，黑名单菜单：%s",getProductModel(), datas == null ? "" : SerializationUtils.toJsonString(datas)));
            return datas;
        }
        // Unlike the other lookups, the disabled branch returns null, not an empty map.
        return null;
    }

    /**
     * 根据标识获取不可访问表单字段
     *
     * @param formNum 标识。
     * @return list
     */
    @Override
    public List<String> getFormDisVisitField(String formNum) {
        if(applyModelSetting && isUltimateMode()) {
            return FormSettingCacheManager.getCacheData(formNum).getFormDisVisitField();
        }
        return new ArrayList<>();
    }


    /**
     * Several methods call this twice per request: once for the gate and once for the log line.
     */
    private int getProductModel() {
        ILicenseService service = ServiceFactory.getService(ILicenseService.class);
        return service.getModeType();
    }

    private boolean isUltimateMode() {
        int model = getProductModel();
        // True only for mode type 2 or 4.
        return model == 2 ||  model == 4;
    }

    @Override
    public void clearAllCache(){
        // When the gate fails, nothing is cleared.
        if(applyModelSetting && isUltimateMode()){
            BlackSettingCacheManager.clearAllCacheData();
            // Clears the blacklist caches first, then the per-form setting cache.
            FormSettingCacheManager.clearCache();
        }
    }

    @Override
    public Map<String, Map<String, Object>> getListCtlMetaInstruct(String formNum) {
        if(applyModelSetting && isUltimateMode()) {
            return FormSettingCacheManager.getCacheData(formNum).getListCtlMetaSetting();
        }
        return new HashMap<>();
    }

    @Override
    public List<Map<String, Object>> getFormHideInstructions(String formNum) {
        if(applyModelSetting && isUltimateMode()) {
            return FormSettingCacheManager.getCacheData(formNum).getFormCtlHideInstructions();
        }
        return new ArrayList<>();
    }

    @Override
    public List<Map<String, Object>> getListHideInstructions(String formNum) {
        if(applyModelSetting && isUltimateMode()) {
            return FormSettingCacheManager.getCacheData(formNum).getListCtlHideInstructions();
        }
        return new ArrayList<>();
    }

    /**
     * 获取不可用特性数据
     * @param appIdOrNum 应用标识或编号
     * @return 不可用特性集合
     */
    @Override
    public List<String> getFeatureBlackListByAppId(String appIdOrNum) {
        if(applyModelSetting && isUltimateMode()) {
            String appId = getAppId(appIdOrNum);
            List<String> features = BlackSettingCacheManager.getBlackFeatureByAppId(appId);
            log.info(String.format("appid：%s,运行模式：%s，黑名单特性：%s", appId, getProductModel(), features == null ? "" : SerializationUtils.toJsonString(features)));
            // May be null when the manager has no entry for the app.
            return features;
        }
        return new ArrayList<>();
    }

    /**
     * 当前应用是否包含指定黑特性
     * @param appIdOrNum  appid
     * @param featureNum  featureNum
     * @return 是否包含
     */
    @Override
    public boolean hasBlackFeature(String appIdOrNum, String featureNum) {
        if (applyModelSetting && isUltimateMode()){
            String appId = getAppId(appIdOrNum);
            // The resolved id passes through getAppId and the gate again inside
            // getFeatureBlackListByAppId.
            List<String> featureBlackList = this.getFeatureBlackListByAppId(appId);//不可用特性
            if (featureBlackList != null && !featureBlackList.isEmpty()){
                // A null or empty feature list gives false, as does a disabled gate.
                return featureBlackList.contains(featureNum);
            }
        }
        return false;
    }
}
