/*
 * Works out which clouds, apps, menus, features and forms are blacklisted for the current account
 * and product model type. The merged blacklist files are cached in the distributed cache under an
 * origin key. From them a per-cloud map of JSON strings is built and also kept in the distributed
 * cache. The lookup methods read that map and check the "forbidall" flag first on the cloud, then
 * on each app under "blackapp", and some results are memoised in a local memory region. Clearing
 * removes both distributed entries and then empties the local region, so the next read rebuilds
 * everything from the files.
 */
package kd.bos.productmodel;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

/**
 * 不同产品类型的黑名单配置
 *
 */
public class BlackSettingCacheManager {

	private static final String KEY_FNUMBER = "fnumber";
	/**
	 * Flag read both on a cloud entry and on an app entry; its value goes through String.valueOf
	 * and Boolean.parseBoolean, so a missing flag reads as "null" and means not forbidden.
	 */
	private static final String KEY_FORBIDALL = "forbidall";
	/**
	 * JSON field of a cloud entry that maps app id to that app's settings, such as "menu",
	 * "feature", "blackform", "appNum" and its own "forbidall".
	 */
	private static final String KEY_BLACKAPP = "blackapp";
	private static final String KEY_FBIZAPPID = "fbizappid";

	/**
	 * Prefix of the distributed key that holds the merged blacklist file content as JSON.
	 */
	static String KEY_ORIGINDATA = "product.blackfile";
	/**
	 * Prefix of the distributed key that holds the per-cloud derived map built by buildCacheData.
	 */
	static String KEY_CACHEDATA = "product.blacklistdata";


	/** 所有基础类型的云编码 **/
	private static final String[] BOS_CLOUD_NUMBERS = new String[] { "dev","demo","eip","wfs"};

	/**扩展的云名字,可以扩展**/
	private static final String[] EXT_CLOUD_NUMBERS = new String[] {
			"esc","icc","fi","ec","taxc","macc","imc","epm","tmc","odc","hr","swc",
			"hrmp","pmgt","scmc","pur","drp","occ","mmc","qmc","pccs","mpscmm","bamp",
			"data","sit","ai","sys","bsc","rpac"};

	private static Log log = LogFactory.getLog(BlackSettingCacheManager.class);


	/** 分布式缓存 **/
	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache(null,new DistributeCacheHAPolicy());


	/**
	 * Builds a new config on each call, with timeout localTimeoutSeconds, and returns the shared
	 * "sys_modeltype"/"blacklistdata" region; every getOrCreateLocal* method stores into this one
	 * region, and clearCacheData empties it whole.
	 */
	private static LocalMemoryCache getLocalCache()
	{
		CacheConfigInfo info = new CacheConfigInfo();
		info.setTimeout(localTimeoutSeconds);
		info.setMaxMemSize(300);
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("sys_modeltype", "blacklistdata", info);
	}

	/**
	 * Memoises the license service's model type in ThreadCache per account id, so repeated key
	 * building within one thread scope asks the service once; the number picks the blacklist files
	 * and takes part in every cache key.
	 */
	protected static int getProductModel(){
		RequestContext rc = RequestContext.get();
		String key = String.format("%s%s", "blacksettingcache_modeltype_", rc.getAccountId());
		Integer type = ThreadCache.get(key, () -> {
			ILicenseService service = ServiceFactory.getService(ILicenseService.class);
			return service.getModeType();
		});

		return type;
	}

	/**
	 * The key holds only the model, e.g. model 2 gives "product.blacklistdata.2"; getCacheData
	 * passes the account id as a separate argument next to it.
	 */
	private static String getCacheDataKey() {
		return KEY_CACHEDATA + "." + getProductModel();
	}
	/**
	 * Includes the account, e.g. account "100" and model 2 give "product.blackfile.key100.2".
	 */
	private static String getOriginDataKey() {
		RequestContext rc = RequestContext.get();
		return KEY_ORIGINDATA + ".key"+rc.getAccountId() + "."+getProductModel();
	}

	//json的黑名单文件,也是redis最开始赋值的内容.
	protected static ProductBlackList getDataFromCache(){
		// Read-through: on a blank or missing entry the files are merged again and written back
		// with redisTimeoutSeconds, so later reads within that time skip file loading.
		String str = cache.get(getOriginDataKey());
		ProductBlackList data = null;
		if (StringUtils.isBlank(str)) {
			data = loadBlackListSetting();
			cache.put(getOriginDataKey(), SerializationUtils.toJsonString(data),redisTimeoutSeconds);
		}
		else {
			data = SerializationUtils.fromJsonString(str, ProductBlackList.class);
		}
		return data;
	}


	/**
	 * Runs as a named one-off background task; for each account in the environment it first
	 * installs a batch request context, because the clear methods build their keys from
	 * RequestContext.get().
	 */
	protected static void clearAllCacheData(){
		ThreadPools.executeOnce("productcacheclear", new Runnable() {
			@Override
			public void run() {
				List<Account> accounts = AccountUtils.getAllAccountsOfCurrentEnv();
				for (Account account : accounts) {
					// Must come before the two clears so that getOriginDataKey and getProductModel
					// resolve to this account rather than the caller's.
					RequestContextCreator.createBatch(account.getTenantId(),account.getAccountId(),"0");
					MetadataDao.cleanAllAppMetadataCache();
					clearCacheData();
				}
			}
		});
	}



	//清除redis和本地缓存的所有设置
	protected static void clearCacheData(boolean force){
		// Removing the origin entry makes getDataFromCache reload the files on its next miss.
		cache.remove(getOriginDataKey());
		cache.remove(getCacheDataKey());
		MetadataDao.cleanAllPortalAppCache();
		try {
			String sql = "select fid,fnumber,fbizcloudid from t_meta_bizapp";
			// Collects the number of every app in t_meta_bizapp; these numbers are passed as keys
			// to the distributed metadata cache removal.
			List<String> ids =  DB.query(DBRoute.meta,sql, rs->{
				List<String> list = new ArrayList<>(16);
				while (rs.next()) {
					String appNum =rs.getString("fnumber");
					list.add(appNum);
				}
				return list;
			});
			MetaCacheUtils.removeDistributeCache(ids.toArray(new String[ids.size()]));
		} catch (Exception e) {
			log.error("产品模式释放应用缓存失败:" + e.getMessage());
		}
		// Empties the whole local region, including entries of other accounts and models on this
		// node.
		getLocalCache().clear();
	}

	protected static void clearCacheData(){
		clearCacheData(true);
	}

	/**
	 * Returns cloud id to a JSON string of that cloud's settings; on a miss it builds the map from
	 * the merged file data and stores it under the model key plus account id for
	 * redisTimeoutSeconds.
	 */
	private static Map<String, String> getCacheData() {
		Map<String, String> data = null;
		RequestContext rc = RequestContext.get();
		String str = cache.get(getCacheDataKey(), rc.getAccountId());

		if (StringUtils.isBlank(str)) {
			ProductBlackList file = getDataFromCache();
			data = file.buildCacheData();
			cache.put(getCacheDataKey(), rc.getAccountId(),SerializationUtils.toJsonString(data),redisTimeoutSeconds);
		}
		else {
			data = SerializationUtils.fromJsonString(str, Map.class);
		}
		return data;
	}


	/**
	 * App id to app number for every wholly forbidden app, served from the local region.
	 */
	protected static Map<String, String> getAllAppInfoBlackList() {
		return getOrCreateLocalBlackAppInfo();
	}
	/**
	 * Per-cloud slice of the same app mapping; an unknown cloud gives a new empty map, never null.
	 */
	protected static Map<String, String> getAppBlackListByCloudId(String cloudId) {
		Map<String,String> result = getOrCreateLocalCloudAppMapping().get(cloudId);
		return result == null ? new HashMap<>(16) : result;
	}



	/**
	 * 获取应用下面被禁用的功能清单
	 */
	protected static List<String> getBlackFeatureByAppId(String appId) {
		List<String> blackFeatures = new ArrayList<>();
		AppMetadata appMetadata = AppReader.loadMeta(appId,true) ;
		if (appMetadata == null || appMetadata.getBizCloudID() == null)
		{
			return new ArrayList<>();
		}

		//获取黑名单，并筛选出数据
		Map<String, String> data =  getCacheData();
		if (data == null) {
			return new ArrayList<>();
		}
		for (Map.Entry<String, String> row : data.entrySet()) {
			if (!StringUtils.equalsIgnoreCase(row.getKey(),appMetadata.getBizCloudID()))continue;
			Map<String, Object> cloudInfo = SerializationUtils.fromJsonString(row.getValue(),Map.class);
			Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) cloudInfo.get(KEY_BLACKAPP);
			if (map != null && !map.isEmpty()) {
				for (Map.Entry<String, Map<String, Object>> app : map.entrySet()) {
					if (!StringUtils.equals(appId, app.getKey())) continue;
					List<String> features = (List<String>) app.getValue().get("feature");
					if (features == null) {
						// A matching app with no "feature" list stops the scan of this cloud's
						// apps, leaving the result empty for it.
						break;
					}
					blackFeatures.addAll(features);
				}
			}
		}
		return blackFeatures;
	}


	/**
	 * 获得应用下面被禁用的菜单
	 */
	protected static List<String> getBlackMenuByAppId(String appId) {
		List<String> blackMenus = new ArrayList<>();
		if (StringUtils.isBlank(appId)) return blackMenus;
		AppMetadata appMetadata = AppReader.loadMeta(appId,true) ;

		if (appMetadata == null || appMetadata.getBizCloudID() == null)
		{
			return new ArrayList<>();
		}

		//获取黑名单，并筛选出数据
		Map<String, String> data =  getCacheData();
		if (data == null) {
			return new ArrayList<>();
		}

		for (Map.Entry<String, String> row : data.entrySet()) {

			// The JSON is parsed before the cloud check, so every cloud entry is parsed even when
			// only one matches.
			Map<String, Object> cloudInfo = SerializationUtils.fromJsonString(row.getValue(),Map.class);
			if (!StringUtils.equalsIgnoreCase(row.getKey(),appMetadata.getBizCloudID())) continue;
			// E.g. cloud entry {"forbidall":"true"} adds every menu of the app and leaves the
			// loop; {"forbidall":null} parses "null" as false and falls through to the app level.
			if(Boolean.parseBoolean(String.valueOf(cloudInfo.get(KEY_FORBIDALL)))){
				for(AppMenuElement menuElement :appMetadata.getAppMenus()){
					blackMenus.add(menuElement.getId());
				}
				break;
			}


			Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) cloudInfo.get(KEY_BLACKAPP);
			if (map != null && !map.isEmpty()) {
				for (Map.Entry<String, Map<String, Object>> approw : map.entrySet()) {
					if (!StringUtils.equals(appId, approw.getKey())) continue;
					if(Boolean.parseBoolean(String.valueOf(approw.getValue().get(KEY_FORBIDALL)))){
						for(AppMenuElement menuElement :appMetadata.getAppMenus()){
							blackMenus.add(menuElement.getId());
						}
						break;
					}
					// Only the keys of this map are used; its values are ignored.
					Map<String, String> m = (Map<String, String>) approw.getValue().get("menu");
					if (m == null) {
						break;
					}
					blackMenus.addAll(m.keySet());
				}
			}
		}
		return blackMenus;
	}



	/**
	 * 获得禁用菜单和禁用应用清单
	 * @param appMap
	 * @return
	 */
	protected static Map<String,List<String>> getBlackMenuAndApp(Map<String, String> appMap) {
		if (appMap == null || appMap.size() == 0) {
			return null;
		}
		List<String> blackMenus = new ArrayList<>();
		List<String> blackAppIds = new ArrayList<>();
		Map<String, String> data =  getCacheData();
		if (data == null) {
			return null;
		}
		for (Map.Entry<String,String> entry :appMap.entrySet()) {
			String cloudId = entry.getValue();
			String appId = entry.getKey();
			for (Map.Entry<String, String> row : data.entrySet()) {
				Map<String, Object> cloudInfo = SerializationUtils.fromJsonString(row.getValue(),Map.class);
				if (!StringUtils.equalsIgnoreCase(row.getKey(),cloudId)) continue;
				if(Boolean.parseBoolean(String.valueOf(cloudInfo.get(KEY_FORBIDALL)))){
					blackAppIds.add(appId);
					// Leaves the scan of clouds for this app only; the outer loop goes on with the
					// next app.
					break;
				}
				Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) cloudInfo.get(KEY_BLACKAPP);
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, Map<String, Object>> approw : map.entrySet()) {
						if (!StringUtils.equals(appId, approw.getKey())) continue;
						// An app forbidden on its own goes to blackAppIds, so its menus are not
						// listed one by one.
						if(Boolean.parseBoolean(String.valueOf(approw.getValue().get(KEY_FORBIDALL)))){
							blackAppIds.add(appId);
							break;
						}
						Map<String, String> m = (Map<String, String>) approw.getValue().get("menu");
						if (m == null) {
							break;
						}
						// Menus of every partly blocked app are pooled into one list without
						// telling which app they belong to.
						blackMenus.addAll(m.keySet());
					}
				}
			}
		}
		Map<String,List<String>> resultMap = new HashMap<>(16);
		resultMap.put("blackMenus", blackMenus);
		resultMap.put("blackAppIds", blackAppIds);
		return resultMap;
	}


	/**
	 * 加载文件内容，并拼装
	 */
	protected static ProductBlackList loadBlackListSetting() {
		ProductBlackList setting = new ProductBlackList();
		ProductBlackList bos_setting = null;
		ProductBlackList biz_setting = null;

		// These collections are filled in place and set back on the same object at the end, so the
		// result does not depend on whether the getters return live collections.
		List<String> cloudBlackList = setting.getCloudBlackList();
		List<String> appBlackList = setting.getAppBlackList();
		List<String> formBlackList = setting.getFormBlackList();
		Map<String,List<String>> appMenu = setting.getAllAppMenuBlackList();
		Map<String,List<String>> appFunction = setting.getAllAppFuncPackBlackList();
		Map<String,List<String>> allFeatures = setting.getAllFeatureBlackList();

		int productModel = getProductModel();
		for (String bos_CloudNum : BOS_CLOUD_NUMBERS) {
			String bos_fileName = ProductFileUtil.getBlackListFileName(productModel, bos_CloudNum);
			String bos_content = ProductFileUtil.loadFileContent(ProductFileUtil.rootPath,bos_fileName);
			if (StringUtils.isBlank(bos_content)) {
				continue;
			}
			bos_setting = SerializationUtils.fromJsonString(bos_content, ProductBlackList.class);
			cloudBlackList.addAll(bos_setting.getCloudBlackList());
			appBlackList.addAll(bos_setting.getAppBlackList());
			formBlackList.addAll(bos_setting.getFormBlackList());

			Map<String,List<String>> bosAppMenus = bos_setting.getAllAppMenuBlackList();
			mergeMap(appMenu,bosAppMenus);

			Map<String,List<String>> bosAppFunctions = bos_setting.getAllAppFuncPackBlackList();
			mergeMap(appFunction,bosAppFunctions);

			Map<String,List<String>> bosFeatures = bos_setting.getAllFeatureBlackList();
			mergeMap(allFeatures,bosFeatures);

		}

		for (String biz_cloudNum : EXT_CLOUD_NUMBERS) {
			String biz_fileName = ProductFileUtil.getBlackListFileName(productModel, biz_cloudNum);
			String biz_content = ProductFileUtil.loadFileContent(ProductFileUtil.rootPath,biz_fileName);
			if (StringUtils.isBlank(biz_content)) {
				continue;
			}
			biz_setting = SerializationUtils.fromJsonString(biz_content, ProductBlackList.class);
			cloudBlackList.addAll(biz_setting.getCloudBlackList());
			appBlackList.addAll(biz_setting.getAppBlackList());
			formBlackList.addAll(biz_setting.getFormBlackList());
			Map<String,List<String>> bizAppMenus = biz_setting.getAllAppMenuBlackList();
			mergeMap(appMenu,bizAppMenus);

			Map<String,List<String>> bizAppFunctions = biz_setting.getAllAppFuncPackBlackList();
			mergeMap(appFunction,bizAppFunctions);

			Map<String,List<String>> bizFeatures = biz_setting.getAllFeatureBlackList();
			mergeMap(allFeatures,bizFeatures);
		}


		// Model type 2, named enterprise in ProductModelType, also blacklists every cloud not on
		// the database whitelist while the switch is on.
		if (applyWhiteList && productModel == 2)
		{
			mergeCloudWhiteList(cloudBlackList);
		}


		setting.setCloudBlackList(cloudBlackList);
		setting.setAppBlackList(appBlackList);
		setting.setFormBlackList(formBlackList);
		setting.setAllAppMenuBlackList(appMenu);
		setting.setAllAppFuncPackBlackList(appFunction);
		setting.setAllFeatureBlackList(allFeatures);
		return setting;

	}



	/**
	 * Read once when the class loads; the default of 1800 seconds applies when the property is
	 * unset or not a number.
	 */
	private static int localTimeoutSeconds = Integer.getInteger("sys.modeltype.localtimeout",1800); // default: 30分钟
	/**
	 * Time-to-live of both distributed entries; the default is 7200 seconds.
	 */
	private static int redisTimeoutSeconds = Integer.getInteger("sys.modeltype.redistimeout",2 * 60 * 60); // default: 两小时

	private static final String WHITELISTENABLE = "sys.cloudwhitelist.enable";
	/**
	 * Set from the system property when the class loads and read again on each configuration
	 * change; a removed property parses as false.
	 */
	private static boolean applyWhiteList = true;
	static {
		//系统属性中设置的值
		applyWhiteList = Boolean.parseBoolean(System.getProperty(WHITELISTENABLE, "true"));
		//配置变更时重新读取
		ConfigurationUtil.observeChange(WHITELISTENABLE, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				// No default here, so Boolean.parseBoolean(null) turns the whitelist off if the
				// property is gone.
				applyWhiteList = Boolean.parseBoolean(System.getProperty(WHITELISTENABLE));
			}
		});
	}

	/**
	 * Adds to cloudBlackList the ids of bizcloud records that have the fixed isv value and are not
	 * in t_meta_cloudwhitelist.
	 */
	private static void mergeCloudWhiteList(List<String> cloudBlackList)
	{
		String whiteListSql = "select fcloudid from t_meta_cloudwhitelist";
		List<String> whiteListIds = DB.query(DBRoute.meta, whiteListSql, new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> ids = new ArrayList<>(10);
				while (rs.next())
				{
					ids.add(rs.getString(1));
				}
				return ids;
			}
		});

		// An empty whitelist table adds nothing, so no cloud is blacklisted on this ground alone.
		if (whiteListIds.isEmpty())
		{
			return;
		}
		QFilter[] qFilters = new QFilter[] { new QFilter("isv", "=", "kingdee"), new QFilter("id",  "not in", whiteListIds) };
		Map<Object, DynamicObject> clouds = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizcloud", "id,number", qFilters);
		if (clouds != null && !clouds.isEmpty())
		{
			for (Object cloudId : clouds.keySet()) {
				// The map keys are the loaded records' ids and are appended as strings, after any
				// ids already taken from the files.
				cloudBlackList.add((String) cloudId);
			}
		}

		log.info("whiteListIds:" + SerializationUtils.toJsonString(whiteListIds) + "clouds size:" + (clouds == null ? 0 : clouds.size()) + ",cloudBlackList:" + SerializationUtils.toJsonString(cloudBlackList));

	}

	/**
	 * 将目标中的列表追加合并到源中.
	 * @param origin 源
	 * @param target 目标
	 */
	private static void mergeMap(Map<String,List<String>> origin,Map<String,List<String>> target){
		if(target!=null){
			for(Map.Entry<String,List<String>> entry :target.entrySet()){
				List<String> list = entry.getValue();
				String key = entry.getKey();

				List<String> menuList = origin.get(key);
				if(menuList==null){
					menuList = new ArrayList<>(10);
				}

				menuList.addAll(list);
				origin.put(key,menuList);
			}
		}
	}



	/**
	 * 更新缓存
	 * @param data
	 */
	protected static void updateCache(ProductBlackList data) {
		clearCacheData();
		cache.put(getOriginDataKey(), SerializationUtils.toJsonString(data), redisTimeoutSeconds);
	}


	/**
	 * 获取所有黑名单的禁用表单信息
	 */
	private static Map<String, String> getAllBlackFormInfoFromData() {
		Map<String,String> blackForm = new HashMap<>();
		List<String> blackClouds = new ArrayList<String>();
		List<String> blackApps = new ArrayList<String>();
		Map<String,String> data = getCacheData();
		if (data == null) {
			return new HashMap<>();
		}
		for (Map.Entry<String, String> row : data.entrySet()) {
			Map<String, Object> cloudInfo = SerializationUtils.fromJsonString(row.getValue(),Map.class);

			if(Boolean.parseBoolean(String.valueOf(cloudInfo.get(KEY_FORBIDALL)))){
				blackClouds.add(row.getKey());
				continue;
			}
			Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) cloudInfo.get(KEY_BLACKAPP);
			if (map != null && !map.isEmpty()) {
				for (Map.Entry<String, Map<String, Object>> approw : map.entrySet()) {

					if(Boolean.parseBoolean(String.valueOf(approw.getValue().get(KEY_FORBIDALL)))){
						blackApps.add(approw.getKey());
						continue;
					}
					Map<String, Object> m = (Map<String, Object>) approw.getValue().get("blackform");
					if (m == null) {
						continue;
					}
					for (Map.Entry formrow : m.entrySet()) {
						// Each blackform value is a map whose "num" becomes the form number; a
						// missing "num" is stored as the text "null".
						blackForm.put(formrow.getKey().toString(),String.valueOf(((Map)formrow.getValue()).get("num")));
					}
				}
			}
		}

		// Forbidden clouds are turned into their app ids first, so the form query below covers
		// them along with the apps forbidden directly.
		if (!blackClouds.isEmpty()) {
			SqlBuilder sb = new SqlBuilder();
			sb.append("select fid from t_meta_bizapp where ");
			sb.appendIn("fbizcloudid", blackClouds.toArray());
			DB.query(DBRoute.meta, sb, resultSet -> {
				while (resultSet.next()) {
					blackApps.add(resultSet.getString("fid"));
				}
				return true;
			});
		}
		if (!blackApps.isEmpty()) {
			SqlBuilder sb = new SqlBuilder();
			sb.append("select fid,fnumber from t_meta_formdesign where ");
			sb.appendIn("fbizappid", blackApps.toArray());
			DB.query(DBRoute.meta, sb, resultSet -> {
				while (resultSet.next()) {
					// Rows from t_meta_formdesign overwrite any blackform entry with the same id.
					blackForm.put(resultSet.getString("fid"),resultSet.getString("fnumber"));
				}
				return true;
			});
		}
		return blackForm;
	}

	/**
	 * 获得所有禁用云的信息
	 * @return
	 */
	protected static Map<String, String> getAllBlackCloudList() {
		Map<String,String> data = getCacheData();
		if (data == null) {
			return new HashMap<>();
		}
		Map<String,String> blackList = new HashMap<>();
		for (Map.Entry<String, String> row : data.entrySet()) {
			Map<String, Object> cloudInfo = SerializationUtils.fromJsonString(row.getValue(),Map.class);
			if(Boolean.parseBoolean(String.valueOf(cloudInfo.get(KEY_FORBIDALL)))){
				blackList.put(row.getKey(), String.valueOf(cloudInfo.get("num")));
			}
		}
		return blackList;
	}



	/**
	 * 返回禁用的表单，返回应用表单ID
	 * @return
	 */
	protected static Map<String, String> getAllFormInfoBlackList() {
		// Flattens the per-app form maps into one form id to form number map; a form id found
		// under two apps keeps the value written last.
		Map<String, Map<String, String>> map = getOrCreateLocalAllBlackAppFormInfo();
		Map<String,String> value = new HashMap<>();
		for (Map.Entry<String,Map<String,String>> row : map.entrySet())
		{
			value.putAll(row.getValue());
		}
		return value;
	}

	/**
	 * 获取应用对应的全部被禁用表单信息
	 * @param appId
	 * @return
	 */
	protected static Map<String, String> getFormInfoBlackListByAppId(String appId) {
		// An app with no blocked forms gives a new empty map, never null.
		Map<String, String> data = getOrCreateLocalAllBlackAppFormInfo().get(appId);
		return data == null ? new HashMap<>(16) : data;
	}

	private static Map<String, String> getFormInfoBlackListByCloudId(String cloudId){
		return  null;
	}

	/**
	 * The key is "allblackappinfo.<account>.<model>"; on a miss the map is filled completely
	 * before it is stored, and an empty map is stored when there is no cache data, so the empty
	 * result lasts until expiry or clearing.
	 */
	private static Map<String,String> getOrCreateLocalBlackAppInfo() {
		RequestContext rc = RequestContext.get();
		String key = "allblackappinfo."+rc.getAccountId() +"."+ getProductModel();
		LocalMemoryCache localCache = getLocalCache();
		Object localData =localCache.get(key);
		Map<String,String> blackAppInfo = new HashMap<>(16);
		if (localData == null){
			Map<String, String> data = getCacheData();
			if (data == null) {
				localCache.put(key, blackAppInfo);
				return blackAppInfo;
			}
			for (Map.Entry<String, String> row : data.entrySet()) {
				blackAppInfo.putAll(getBlackAppInfoFromCloudData(row));
			}
			//填充完成后再放入缓存，其他请求不会读到未填满的数据
			localCache.put(key, blackAppInfo);
			return blackAppInfo;
		}
		else{
			return ((Map)localData);
		}
	}

	private static Map<String,Map<String,String>>  getOrCreateLocalCloudAppMapping(){
		RequestContext rc = RequestContext.get();
		// No separators here, e.g. account "12" and model 3 give "blackcloudappinfo123".
		String key = "blackcloudappinfo" + rc.getAccountId() + getProductModel();
		LocalMemoryCache localCache = getLocalCache();
		Object localData =localCache.get(key);
		if (localData == null){
			Map<String, String> data = getCacheData();
			localData = new HashMap<String, Map<String, String>>(16);
			if (data == null) {
				localCache.put(key, localData);
				return (Map)localData;
			}
			for (Map.Entry<String, String> row : data.entrySet()) {
				// Each cloud keeps its own app map, so getAppBlackListByCloudId can answer without
				// scanning the others.
				Map<String, String> cloudData = getBlackAppInfoFromCloudData(row);
				((Map)localData).put(row.getKey(), cloudData);
			}
			localCache.put(key, localData);
			return (Map)localData;

		}
		else {
			return ((Map)localData);
		}
	}


	/*
	 * 所有应用下所有被禁用的表单及表单ID
	 * */
	private static Map<String,Map<String,String>>  getOrCreateLocalAllBlackAppFormInfo(){
		RequestContext rc = RequestContext.get();
		String key = "allblackappforminfo"+rc.getAccountId() + getProductModel();
		LocalMemoryCache localCache = getLocalCache();
		Object localData =localCache.get(key);
		if (localData == null){
			Map<String,Map<String,String>> appFormData = new HashMap<>();

			//获取应用下面的表单及表单编码
			Map<String,String> blackForm = new HashMap<>();
			List<String> blackClouds = new ArrayList<String>();
			List<String> blackApps = new ArrayList<String>();
			Map<String,String> data = getCacheData();
			if (data == null) {
				// Unlike the other builders, nothing is stored on this path, so the next call
				// tries to build again.
				return new HashMap<>();
			}
			for (Map.Entry<String, String> row : data.entrySet()) {
				Map<String, Object> cloudInfo = SerializationUtils.fromJsonString(row.getValue(),Map.class);

				if(Boolean.parseBoolean(String.valueOf(cloudInfo.get(KEY_FORBIDALL)))){
					blackClouds.add(row.getKey());
					continue;
				}
				Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) cloudInfo.get(KEY_BLACKAPP);
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, Map<String, Object>> approw : map.entrySet()) {

						if(Boolean.parseBoolean(String.valueOf(approw.getValue().get(KEY_FORBIDALL)))){
							blackApps.add(approw.getKey());
							continue;
						}
						Map<String, Object> m = (Map<String, Object>) approw.getValue().get("blackform");
						if (m == null) {
							continue;
						}
						for (Map.Entry formrow : m.entrySet()) {
							blackForm.put(formrow.getKey().toString(),String.valueOf(((Map)formrow.getValue()).get("num")));
						}
					}
				}
			}

			if (!blackClouds.isEmpty()) {
				SqlBuilder sb = new SqlBuilder();
				sb.append("select fid from t_meta_bizapp where ");
				sb.appendIn("fbizcloudid", blackClouds.toArray());
				DB.query(DBRoute.meta, sb, resultSet -> {
					while (resultSet.next()) {
						blackApps.add(resultSet.getString("fid"));
					}
					return true;
				});
			}
			if (!blackApps.isEmpty()) {
				SqlBuilder sb = new SqlBuilder();
				sb.append("select fid,fnumber from t_meta_formdesign where ");
				sb.appendIn("fbizappid", blackApps.toArray());
				DB.query(DBRoute.meta, sb, resultSet -> {
					while (resultSet.next()) {
						blackForm.put(resultSet.getString("fid"),resultSet.getString("fnumber"));
					}
					return true;
				});
			}


			// The blackform entries carry no app id, so every collected form id is looked up again
			// to get its fbizappid; ids missing from t_meta_formdesign drop out here.
			if (!blackForm.isEmpty()) {
				SqlBuilder sb = new SqlBuilder();
				sb.append("select fid,fnumber,fbizappid from t_meta_formdesign where ");
				sb.appendIn("fid", blackForm.keySet().toArray());
				DB.query(DBRoute.meta, sb, rs -> {
					while (rs.next()) {
						// Groups rows by app, e.g. rows (f1,n1,a1) and (f2,n2,a1) give {a1:{f1:n1,
						// f2:n2}}.
						if(appFormData.containsKey(rs.getString("fbizappid"))){
							appFormData.get(rs.getString("fbizappid")).put(rs.getString("fid"),rs.getString("fnumber"));
						}else{
							Map<String,String> m = new HashMap<>(10);
							m.put(rs.getString("fid"),rs.getString("fnumber"));
							appFormData.put(rs.getString("fbizappid"),m);
						}
					}
					return true;
				});
			}
			blackForm.clear();
			//填充完成后再放入缓存，其他请求不会读到未填满的数据
			localCache.put(key, appFormData);
			return appFormData;
		}
		else{
			return ((Map)localData);
		}
	}

	/**
	 * For a forbidden cloud, returns every app of that cloud in t_meta_bizapp as id to number.
	 * Otherwise it returns only the apps flagged forbidall, with their number taken from "appNum".
	 */
	private static Map<String, String> getBlackAppInfoFromCloudData(Map.Entry<String, String> row) {
		Map<String,String> blackAppInfo = new HashMap<>();
		Map<String, Object> cloudInfo = SerializationUtils.fromJsonString(row.getValue(),Map.class);
		if(Boolean.parseBoolean(String.valueOf(cloudInfo.get(KEY_FORBIDALL)))) {
			String sql = "select fid,fbizcloudid,fnumber from t_meta_bizapp where fbizcloudid = ? ";
			// The cloud id is bound as a VARCHAR parameter instead of being joined into the SQL
			// text.
			SqlParameter para = new SqlParameter(":fbizcloudid", Types.VARCHAR,row.getKey());
			SqlBuilder sb = new SqlBuilder();
			sb.append(sql,para);
			DB.query(DBRoute.meta,sb,rs -> {
				while(rs.next()){
					blackAppInfo.put(rs.getString("fid"),rs.getString("fnumber"));
				}
				return true;
			});
		}else
		{
			Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) cloudInfo.get(KEY_BLACKAPP);
			if (map != null && !map.isEmpty()) {
				for (Map.Entry<String, Map<String, Object>> approw : map.entrySet()) {
					if(Boolean.parseBoolean(String.valueOf(approw.getValue().get(KEY_FORBIDALL)))){
						blackAppInfo.put(approw.getKey(), String.valueOf(approw.getValue().get("appNum")));
					}
				}
			}
		}
		return blackAppInfo;
	}


	/**
	 * Pairs a name with the numeric model type that the license service returns.
	 */
	enum ProductModelType {
		Standard("std", 1),
		enterprise("enterprise", 2),
		enjoy("enjot", 3);

		String name;
		int type;

		ProductModelType(String name, int type) {
			this.name = name;
			this.type = type;
		}

		/**
		 * Linear search by number, e.g. get(2) returns enterprise; any number not listed, such as
		 * 0, falls back to Standard.
		 */
		public static ProductModelType get(int type) {
			for (ProductModelType modelType : ProductModelType.values()) {
				if (modelType.type == type) {
					return modelType;
				}
			}
			return Standard;
		}
	}

}
