/*
 * Base class for black-list file handlers. Each handler is bound to one ProductBlackList and
 * declares getters and setters for the cloud, app, form, menu, function-pack and feature lists.
 * create always returns a BlackFileHandler. The base also resolves app IDs, app numbers and
 * app-to-cloud links from t_meta_bizapp, loaded by one query on first use and kept for the
 * handler's lifetime. Cloud numbers are looked up from t_meta_bizcloud on every call.
 */
package kd.bos.productmodel.FileHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.productmodel.ProductBlackList;

/**
 *	黑名单对象文件处理器基类：声明文件的读写方法，并提供应用、云的编码与ID映射
 */
public abstract class AbstractBlackFileHandler {

	/**
	 * The black-list object passed at construction. ProductBlackList passes itself, so the handler
	 * refers to that same map.
	 */
	protected ProductBlackList blackList;

	/** 应用ID -> 应用编码 */
	private Map<String, String> appIdNumMapping;
	/** 应用编码 -> 应用ID */
	private Map<String, String> appNumIdMapping;
	/** 应用ID -> 云ID */
	private Map<String, String> appCloudIdMapping;

	public AbstractBlackFileHandler(ProductBlackList blackList) {
		this.blackList = blackList;
	}

	/**
	 * 	创建黑名单对象的文件处理器
	 */
	public static AbstractBlackFileHandler create(ProductBlackList blackList) {
		// No other handler type is chosen; every black list gets a BlackFileHandler.
		return new BlackFileHandler(blackList);
	}

	public abstract List<String> getAllBlackCloudIds();

	/**
	 * Arguments named appNumOrId may hold either an app number or an app ID. getAppNum turns
	 * either form into a number.
	 */
	public abstract void setAppMenuBlackList(String appNumOrId, List<String> ids);

	public abstract void setAppMenuBlackList(List<String> appMenuNums);

	public abstract void setAppFuncPackBlackList(String appNumOrId, List<String> ids);

	public abstract List<String> getCloudIdBlackList();

	public abstract List<String> getCloudNumBlackList();

	public abstract List<String> getAppNumBlackList();

	public abstract List<String> getAppIdBlackList();

	public abstract void setAppBlackList(List<String> appNums);

	public abstract void setCloudBlackList(List<String> cloudNums);

	public abstract String getFileVer();

	public abstract Map<String, String> buildCacheData();

	public abstract List<String> getFormBlackList();

	public abstract void setFormBlackList(List<String> formNums);

	public abstract List<String> getAppFuncPackBlackList(String appNumOrId);

	public abstract List<String> getAppMenuBlackList(String appNumOrId);

	public abstract Map<String, List<String>> getAllAppFuncPackBlackList();

	public abstract Map<String, List<String>> getAllAppMenuBlackList();

	public abstract void setFeatureBlackList(String appNumOrId, List<String> featureList);

	public abstract List<String> getFeatureBlackList(String appNumOrId);

	public abstract Map<String, List<String>> getAllFeatureBlackList();

	public abstract void setAllAppFuncPackBlackList(Map<String, List<String>> map);

	public abstract void setAllAppMenuBlackList(Map<String, List<String>> map);

	public abstract void setAllFeatureBlackList(Map<String, List<String>> map);

	/**
	 * 	应用ID转为应用编码，本身为编码（或未知）时原样返回
	 */
	protected String getAppNum(String idOrNum) {
		// Example: a row with fid X1 and fnumber gl gives getAppNum("X1") = "gl". Both
		// getAppNum("gl") and an unknown value come back unchanged.
		loadAppMapping();
		String appNum = appIdNumMapping.get(idOrNum);
		return appNum == null ? idOrNum : appNum;
	}

	/**
	 * 	云ID转为云编码
	 */
	protected String getCloudNum(String cloudId) {
		// Runs one query per call with no caching. If no cloud has that ID, the ID itself is
		// returned.
		return DB.query(DBRoute.meta, "select fnumber from t_meta_bizcloud where fid = ?", new Object[]{cloudId},
				rs -> rs.next() ? rs.getString(1) : cloudId);
	}

	/**
	 * 	应用编码 -> 应用ID
	 */
	protected Map<String, String> getAppNumMapping() {
		loadAppMapping();
		// Returns the held map itself, so any change by the caller affects later lookups in this
		// handler.
		return appNumIdMapping;
	}

	/**
	 * 	应用ID -> 云ID
	 */
	protected Map<String, String> getAppCloudIdMapping() {
		loadAppMapping();
		return appCloudIdMapping;
	}

	private void loadAppMapping() {
		// appIdNumMapping doubles as the loaded flag, which is why it is assigned after the other
		// two maps.
		if (appIdNumMapping != null) {
			return;
		}
		Map<String, String> idNum = new HashMap<>(16);
		Map<String, String> numId = new HashMap<>(16);
		Map<String, String> appCloud = new HashMap<>(16);
		DB.query(DBRoute.meta, "select fid,fnumber,fbizcloudid from t_meta_bizapp", rs -> {
			while (rs.next()) {
				idNum.put(rs.getString("fid"), rs.getString("fnumber"));
				// If two apps share a number, the later row wins in this map. The other two maps
				// are keyed by fid.
				numId.put(rs.getString("fnumber"), rs.getString("fid"));
				appCloud.put(rs.getString("fid"), rs.getString("fbizcloudid"));
			}
			// The return value is not used; the three maps are filled as a side effect of reading
			// the rows.
			return true;
		});
		appNumIdMapping = numId;
		appCloudIdMapping = appCloud;
		appIdNumMapping = idNum;
	}
}
