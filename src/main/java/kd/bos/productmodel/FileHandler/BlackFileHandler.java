/*
 * Reads and edits a product blacklist kept as nested maps inside a ProductBlackList, and flattens
 * it into per-cloud cache entries. The cloud, app and form sections keep their disabled ID list
 * under the "disvisit" key of a section map, while the menu, function pack and feature sections
 * map an app key from getAppNum to a list. buildCacheData calls build, which merges forms, menus,
 * features, apps and clouds into one map keyed by cloud ID, reading form metadata from the meta
 * database, and then turns each cloud's entry into a JSON string.
 */
package kd.bos.productmodel.FileHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.productmodel.ProductBlackList;

/**
 *	黑名单对象文件处理器构造
 */
public class BlackFileHandler extends AbstractBlackFileHandler {
	/**
	 * Keys used both to read sections of blackList and to name entries in the structure that build
	 * returns; "disvisit" holds a section's ID list, and "forbidall" is set to the string "true"
	 * for a wholly disabled app or cloud.
	 */
	private static String KEY_CLOUD = "cloud", KEY_APP = "app",KEY_FORM = "form",KEY_APPFUNCPACK = "appfuncpack",KEY_APPMENU = "appmenu",KEY_FUNCTION_DISVISIT = "disvisit",KEY_FUNCTION_FEA = "fea", KEY_BLACKFORM = "blackform",
			KEY_APPNUM = "appNum",KEY_FORBIDALL = "forbidall",KEY_FEATURE = "feature";

	BlackFileHandler(ProductBlackList blackList) {
		super(blackList);
	}

	@Override
	public List<String> getAllBlackCloudIds() {
		List<String> result = new ArrayList<>();
		// 黑名单数据
		Map<String, Object> map = (Map<String, Object>) blackList.get(KEY_CLOUD);
		if(map == null){
			return result;
		}
		Object o = map.get(KEY_FUNCTION_DISVISIT);
		if(o == null){
			return result;
		}
		return Collections.emptyList();
	}

	/**
	 * 	设置应用菜单黑名单
	 *
	 * 	@param appNumOrId	应用编码或ID
	 * 	@param ids			黑名单菜单ID列表
	 */
	@Override
	public void setAppMenuBlackList(String appNumOrId, List<String> ids) {
		// The app key is whatever getAppNum returns for the argument, so getAppMenuBlackList with
		// the same argument finds this entry; any earlier list for that key is replaced, not
		// merged.
		String appNum = getAppNum(appNumOrId);
		if(blackList.containsKey(KEY_APPMENU)){
			Map<String,List<String>> map = (Map<String,List<String>>)blackList.get(KEY_APPMENU);
			map.put(appNum, ids);
		} else {
			// When the menu section is missing, a new map is created and stored, so later calls
			// take the first branch.
			Map<String,Object> map = new HashMap<>();
			map.put(appNum, ids);
			blackList.put(KEY_APPMENU, map);
		}
	}


	@Override
	public void setAppMenuBlackList(List<String> appMenuNums) {
		// Stores the list under "fea" inside the app menu section, beside the per-app menu lists;
		// a new map is put into blackList before the final put, so the value lands in the stored
		// map on either branch.
		Map<String, Object> menuSetting = null;
		if (blackList.containsKey(KEY_APPMENU)) {
			menuSetting = (Map<String, Object>) blackList.get(KEY_APPMENU);
			menuSetting.put(KEY_FUNCTION_FEA, appMenuNums);
		} else {
			menuSetting = new HashMap<>();
			blackList.put(KEY_APPMENU, menuSetting);
		}
		menuSetting.put(KEY_FUNCTION_FEA, appMenuNums);
	}
	/**
	 * 	设置应用功能包黑名单
	 *
	 * 	@param appNumOrId	应用编码或ID
	 * 	@param ids			黑名单功能包ID列表
	 */
	@Override
	public void setAppFuncPackBlackList(String appNumOrId, List<String> ids) {
		// The key comes from getAppNum and replaces any earlier list for that app, as in
		// setAppMenuBlackList.
		String appNum = getAppNum(appNumOrId);
		if(blackList.containsKey(KEY_APPFUNCPACK)){
			Map<String,List<String>> map = (Map<String,List<String>>)blackList.get(KEY_APPFUNCPACK);
			map.put(appNum, ids);
		} else {
			Map<String,Object> map = new HashMap<>();
			map.put(appNum, ids);
			blackList.put(KEY_APPFUNCPACK, map);
		}
	}


	/**
     * 	获取功能云禁用列表，例外名单
     * 	@return 返回功能云ID列表
     */
    @Override
    public List<String> getCloudIdBlackList() {
        // The disvisit value may be a List or an Object[], the latter being what setCloudBlackList
        // stores; a List is returned as is, so changes to it write into the blacklist.
        if(blackList.containsKey(KEY_CLOUD)){
            Map<String, Object> cloudSetting = (Map<String, Object>)blackList.get(KEY_CLOUD);
            Object datas = cloudSetting.get(KEY_FUNCTION_DISVISIT);
            if(datas == null){
                return new ArrayList<>();
            } else {
                if(datas instanceof List){
                    return (List<String>)datas;
                } else {
                    if(datas instanceof Object[]){
                        if(((Object[]) datas).length > 0){
                            // Copying into a String[] throws ArrayStoreException if an element is
                            // not a String; Arrays.asList gives a fixed-size list, so callers
                            // cannot add to it. An empty array or any other type yields a new
                            // empty list.
                            String[] str = Arrays.copyOf((Object[])datas,((Object[]) datas).length ,String[].class);
                            return Arrays.asList(str);
                        }
                    }
                    return new ArrayList<>();
                }
            }
        } else {
            return new ArrayList<>();
        }
    }

	/**
	 * 	获取云编码黑名单
	 */
	@Override
	public List<String> getCloudNumBlackList(){
		if(blackList.containsKey(KEY_CLOUD)){
			Map<String, Object> cloudSetting = (Map<String, Object>)blackList.get(KEY_CLOUD);
			Object datas = cloudSetting.get(KEY_FUNCTION_DISVISIT);
			if(datas == null){
				return new ArrayList<>();
			} else {
				// Each stored cloud ID is passed through getCloudNum and the order is kept, so
				// ["id1","id2"] gives [getCloudNum("id1"), getCloudNum("id2")]; any non-List value
				// is cast to Object[], so another type throws ClassCastException.
				List<String> result = new ArrayList<>();
				if(datas instanceof List){
					for(String row:(List<String>)datas){
						result.add(getCloudNum(row));
					}
				} else {
					for(Object row:(Object[])datas){
						result.add(getCloudNum((String) row));
					}
				}
				return result;
			}
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * 	获取应用编码列表，例外名单
	 * 	@return 返回应用编码列表
	 */
	@Override
	public List<String> getAppNumBlackList() {
		if(blackList.containsKey(KEY_APP)){
			Map<String, Object> appSetting = (Map<String, Object>) blackList.get(KEY_APP);
			Object datas = appSetting.get(KEY_FUNCTION_DISVISIT);
			if(datas == null){
				return new ArrayList<>();
			} else {
				// Every element is turned into a string and passed through getAppNum, so the
				// result is a new list in stored order that never shares storage with the
				// blacklist; a null element would throw NullPointerException at toString.
				List<String> newList = new ArrayList<>(16);
				if(datas instanceof List){
					for (Object str : (List)datas) {
						newList.add(getAppNum(str.toString()));
					}
					return newList;
				} else {
					Object[] ss = (Object[])datas;
					for(Object str:ss){
						newList.add(getAppNum(str.toString()));
					}
					return newList;
				}
			}
		} else {
			return new ArrayList<>();
		}
	}

    /**
     * 	获取应用ID列表，例外名单
     * 	@return 返回应用ID列表
     */
    @Override
    public List<String> getAppIdBlackList() {
        // Unlike getAppNumBlackList, IDs come back unconverted: a stored List is returned
        // directly, an Object[] is copied into a fixed-size String list, and an empty array gives
        // an empty list.
        if(blackList.containsKey(KEY_APP)){
            Map<String, Object> appSetting = (Map<String, Object>) blackList.get(KEY_APP);
            Object datas = appSetting.get(KEY_FUNCTION_DISVISIT);
            if(datas == null){
                return new ArrayList<>();
            } else {
                if(datas instanceof List){
                    return (List<String>)datas;
                } else {
                    if(datas instanceof Object[]){
                        if(((Object[]) datas).length > 0){
                            String[] str = Arrays.copyOf((Object[])datas,((Object[]) datas).length ,String[].class);
                            return Arrays.asList(str);
                        }
                    }
                    return new ArrayList<>();
                }
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 	设置应用ID列表，例外名单
     * 	@param appNums 应用ID列表
     */
    @Override
    public void setAppBlackList(List<String> appNums){
        // The list is stored as an Object[] copy through toArray, so later changes to appNums do
        // not reach the blacklist and readers take their array branch; the whole disvisit value is
        // replaced, not merged.
        Map<String, Object> appSetting = null;
        if(blackList.containsKey(KEY_APP)){
            appSetting = (Map<String, Object>) blackList.get(KEY_APP);
            appSetting.put(KEY_FUNCTION_DISVISIT, appNums.toArray());
        } else {
            appSetting = new HashMap<>();
            blackList.put(KEY_APP,appSetting);
        }
        appSetting.put(KEY_FUNCTION_DISVISIT, appNums.toArray());
    }

    /**
     * 	设置云ID列表，例外名单
     * 	@param cloudNums 云ID列表
     */
    @Override
    public void setCloudBlackList(List<String> cloudNums){
        // Same storage rule as setAppBlackList, applied to the cloud section: an array copy
        // replaces the previous list.
        Map<String, Object> cloudSetting = null;
        if(blackList.containsKey(KEY_CLOUD)){
            cloudSetting = (Map<String, Object>) blackList.get(KEY_CLOUD);
            cloudSetting.put(KEY_FUNCTION_DISVISIT, cloudNums.toArray());
        } else {
            cloudSetting = new HashMap<>();
            blackList.put(KEY_CLOUD,cloudSetting);
        }
        cloudSetting.put(KEY_FUNCTION_DISVISIT, cloudNums.toArray());
    }

	/**
	 * 	获取文件当前版本号
	 */
	@Override
	public String getFileVer() {
		return blackList.getFileVer();
	}

	/**
	 * 	构建配置文件转换为缓存Table的数据
	 */
	@Override
	public Map<String, String> buildCacheData() {
		// Each top-level entry from build, keyed by cloud ID, becomes one JSON string value,
		// giving one row per cloud that has blocked apps or is itself disabled.
		Map<String, Object> map = build();
		Map<String, String> v = new HashMap<>(map.size());
		for(Entry<String,Object> row:map.entrySet()){
			v.put(row.getKey(), SerializationUtils.toJsonString(row.getValue()));
		}
		return v;
	}

	/**
	 * Builds cloudId -> {"blackapp": {appId -> appInfo}, "forbidall": "true"}, where each appInfo
	 * may carry "appNum", "blackform" (formId -> {"num": form number}), "menu" (menuId -> menuId),
	 * "feature" (list of numbers) and "forbidall". Forms, menus, features and disabled apps fill
	 * blackApps in that order, blackApps is then grouped by cloud, and disabled clouds are marked
	 * last.
	 */
	private Map<String, Object> build(){
		//获取名单表单ID
		List<String> formId = new ArrayList<>();
		// The form list may be a List, a String[] or an Object[]; any other type is ignored, which
		// leaves formId empty and skips the query.
		if(blackList.containsKey(KEY_FORM)){
			Map<String, Object> formSetting = (Map<String, Object>) blackList.get(KEY_FORM);
			Object datas = formSetting.get(KEY_FUNCTION_DISVISIT);
			if(datas != null){
				if(datas instanceof List){
					formId.addAll((List<String>)datas);
				} else if(datas instanceof String[]) {
					formId.addAll(Arrays.asList((String[])datas));
				} else if(datas instanceof Object[]){
					Object[] objs = (Object[])datas;
					String[] newDatas = Arrays.copyOf(objs, objs.length, String[].class);
					formId.addAll(Arrays.asList(newDatas));
				}
			}
		}
		//查询到所有表单所在的应用
		Map<String, Object> blackApps = new HashMap<>(16);
		if(!formId.isEmpty()){
			// Looks up each blocked form in t_meta_formdesign for its number and owning app; a
			// form ID with no row is dropped, since only returned rows reach blackApps.
			SqlBuilder formMapping = new SqlBuilder();
			formMapping.append("select fid,fnumber,fbizappid from t_meta_formdesign where ")
				       .appendIn("fid",formId.toArray());
			DB.query(DBRoute.meta, formMapping, rs->{
				Map<String,Object> v = new HashMap<>(16);
				while(rs.next()){
					Map<String,Object> appInfo = null;
					Map<String, String> formInfo = new HashMap<>(2);
					String formPk = rs.getString("fid");
					String formNum = rs.getString("fnumber");
					String appPkId = rs.getString("fbizappid");
					formInfo.put("num", formNum);
					// Forms are grouped by app ID: the first form of an app creates its entry with
					// appNum from getAppNum, and later forms add to its "blackform" map. For
					// example, forms F1 and F2 in app A give A -> {appNum, blackform: {F1: {num},
					// F2: {num}}}.
					appInfo = (Map<String, Object>)v.get(appPkId);
					if(appInfo != null){
						//表单是否为空
						if(appInfo.get(KEY_BLACKFORM) == null){
							Map<String, Object> blackFormData = new HashMap<>(16);
							blackFormData.put(formPk, formInfo);
							appInfo.put(KEY_BLACKFORM, blackFormData);
						} else {
							((Map<String, Object>)appInfo.get(KEY_BLACKFORM)).put(formPk, formInfo);
						}
					} else {
						appInfo = new HashMap<>(16);
						appInfo.put(KEY_APPNUM, getAppNum(appPkId));
						Map<String, Object> blackFormData = new HashMap<>(16);
						blackFormData.put(formPk, formInfo);
						appInfo.put(KEY_BLACKFORM, blackFormData);
						v.put(appPkId, appInfo);
					}
				}
				if(!v.isEmpty()){
					// Results reach the rest of the method only through blackApps; the value
					// returned by DB.query is not used.
					blackApps.putAll(v);
				}
				return v;
			});
		}
		//归并应用菜单数据
		Map<String, List<String>> blackMenuData = new HashMap<>();
		if(blackList.containsKey(KEY_APPMENU)){
			blackMenuData = (Map<String, List<String>>) blackList.get(KEY_APPMENU);
		}
		for(Map.Entry<String, List<String>> row:blackMenuData.entrySet()){
			String idOrNum = row.getKey();
			List<String> menuIds = row.getValue();
			// A key found in getAppNumMapping is replaced by its mapped value and otherwise used
			// as given. With the mapping {"x": "y"}, menus stored under "x" join the entry for
			// "y".
			String appId = getAppNumMapping().get(idOrNum) == null ? idOrNum: getAppNumMapping().get(idOrNum);
			if(!menuIds.isEmpty()){
				// Menu IDs become map keys, so duplicates collapse, and an empty list adds
				// nothing; the continue skips only the creation of a new "menu" map.
				Map<String, Object> map = new HashMap<>(1);
				for(String menuId:menuIds){
					map.put(menuId, menuId);
				}
				Map<String, Object> appInfo = (Map<String, Object>) blackApps.get(appId);
				if(appInfo != null){
					Map<String, Object> menuInfo = (Map<String, Object>) appInfo.get("menu");
					if(menuInfo != null){
						menuInfo.putAll(map);
						continue;
					}
					menuInfo = new HashMap<>(16);
					menuInfo.putAll(map);
					appInfo.put("menu", menuInfo);
				} else {
					// An app entry created here has no appNum; only the form and disabled-app
					// steps set one.
					appInfo = new HashMap<>(16);
					Map<String, Object> menuInfo = new HashMap<>(16);
					menuInfo.putAll(map);
					appInfo.put("menu", menuInfo);
					blackApps.put(appId, appInfo);
				}
			}
		}
		Map<String, List<String>> blackFeatureData = new HashMap<>();
		if(blackList.containsKey(KEY_FEATURE)){
			blackFeatureData = (Map<String, List<String>>) blackList.get(KEY_FEATURE);
		}
		for(Map.Entry<String, List<String>> row:blackFeatureData.entrySet()){
			String idOrNum = row.getKey();
			List<String> featureNums = row.getValue();
			// Feature keys are resolved through getAppNumMapping the same way menu keys are.
			String appId = getAppNumMapping().get(idOrNum) == null ? idOrNum: getAppNumMapping().get(idOrNum);
			if(!featureNums.isEmpty()){
				Map<String, Object> appInfo = (Map<String, Object>) blackApps.get(appId);
				if(appInfo != null){
					List<String> featureInfo = (List<String>) appInfo.get(KEY_FEATURE);
					if(featureInfo != null){
						// Feature numbers are appended, so duplicates from separate entries stay
						// in the list; the lists in appInfo are new copies, so these appends never
						// change lists stored in the blacklist.
						featureInfo.addAll(featureNums);
						continue;
					}
					featureInfo = new ArrayList<>(10);
					featureInfo.addAll(featureNums);
					appInfo.put(KEY_FEATURE, featureInfo);
				} else {
					appInfo = new HashMap<>(16);
					List<String> featureInfo = new ArrayList<>();
					featureInfo.addAll(featureNums);
					appInfo.put(KEY_FEATURE, featureInfo);
					blackApps.put(appId, appInfo);
				}
			}
		}

		//归并应用层面禁用清单
		List<String> blackAppIds = new ArrayList<>();
		if(blackList.containsKey(KEY_APP)){
			Map<String, Object> appSetting = (Map<String, Object>) blackList.get(KEY_APP);
			Object datas = appSetting.get(KEY_FUNCTION_DISVISIT);
			if(datas != null){
				// A non-List value is treated as an Object[], as setAppBlackList stores, and is
				// copied into a String[], which throws ArrayStoreException if an element is not a
				// String.
				if(datas instanceof List){
					blackAppIds.addAll((List<String>)datas);
				} else {
					Object[] objs = (Object[])datas;
					String[] newDatas = Arrays.copyOf(objs, objs.length, String[].class);
					blackAppIds.addAll(Arrays.asList(newDatas));
				}
			}
		}
		// Each disabled app gets forbidall "true" and its appNum, whether or not forms, menus or
		// features created its entry first.
		for(String appId:blackAppIds){
			Map<String,Object> appInfo = (Map<String, Object>) blackApps.get(appId);
			if(appInfo != null){
				appInfo.put(KEY_FORBIDALL, "true");
				appInfo.put(KEY_APPNUM, getAppNum(appId));
			} else {
				appInfo = new HashMap<>(16);
				appInfo.put(KEY_FORBIDALL, "true");
				appInfo.put(KEY_APPNUM, getAppNum(appId));
				blackApps.put(appId, appInfo);
			}
		}
		Map<String, Object> cacheData = new HashMap<>(16);
		for(Entry<String, Object> row:blackApps.entrySet()){
			Map<String,Object> cloudInfo = null;
			String appId = row.getKey();
			// Apps are grouped by the cloud ID from getAppCloudIdMapping; an app with no mapping
			// is grouped under a null key.
			String cloudId = getAppCloudIdMapping().get(appId);
			cloudInfo = (Map<String, Object>) cacheData.get(cloudId);
			if(cloudInfo != null){
				Map<String,Object> blackAppData = (Map<String, Object>) cloudInfo.get("blackapp");
				blackAppData.put(row.getKey(), row.getValue());
			} else {
				cloudInfo = new HashMap<>(16);
				Map<String,Object> blackAppDatas = new HashMap<>(16);
				blackAppDatas.put(row.getKey(), row.getValue());
				cloudInfo.put("blackapp", blackAppDatas);
				cacheData.put(cloudId, cloudInfo);
			}
		}

		// The cloud list is accepted as a List, a String[] or an Object[]; any other type throws
		// ClassCastException at the cast.
		List<String> blackClouds = new ArrayList<>();
		if(blackList.containsKey(KEY_CLOUD)){
			Map<String, Object> cloudSetting = (Map<String, Object>) blackList.get(KEY_CLOUD);
			Object datas = cloudSetting.get(KEY_FUNCTION_DISVISIT);
			if(datas != null){
				if(datas instanceof List){
					blackClouds.addAll((List<String>)datas);
				} else if(datas instanceof String[]) {
					blackClouds.addAll(Arrays.asList((String[])datas));
				} else{
					Object[] objs = (Object[])datas;
					String[] str = Arrays.copyOf(objs, objs.length, String[].class);
					blackClouds.addAll(Arrays.asList(str));
				}
			}
		}
		// A disabled cloud gets forbidall "true" at cloud level, either beside its existing
		// "blackapp" map or as its only entry.
		for(String cloudId:blackClouds){
			Map<String, Object> map = (Map<String, Object>) cacheData.get(cloudId);
			if(map != null){
				map.put(KEY_FORBIDALL, "true");
			} else {
				map = new HashMap<>(16);
				map.put(KEY_FORBIDALL, "true");
				cacheData.put(cloudId, map);
			}
		}
		// Drops the null-key group, so apps without a cloud mapping never reach the cache data,
		// and neither does a null entry in the cloud list.
		cacheData.remove(null);
		return cacheData;
	}

	/**
	 * 	获取表单ID列表，例外名单
	 * 	@return 返回表单ID列表
	 */
	@Override
	public List<String> getFormBlackList() {
		// Reads the form section with the same rules as getCloudIdBlackList; build reads this
		// section too.
		if(blackList.containsKey(KEY_FORM)){
			Map<String, Object> formSetting = (Map<String, Object>) blackList.get(KEY_FORM);
			Object datas = formSetting.get(KEY_FUNCTION_DISVISIT);
			if(datas == null){
				return new ArrayList<>();
			} else {
				if(datas instanceof List){
					return (List<String>)datas;
				} else {
					if(datas instanceof Object[]){
						if(((Object[]) datas).length > 0){
							String[] str = Arrays.copyOf((Object[])datas,((Object[]) datas).length ,String[].class);
							return Arrays.asList(str);
						}
					}
					return new ArrayList<>();
				}
			}
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * 	设置表单ID列表，例外名单
	 * 	@param formNums 表单ID列表
	 */
	@Override
	public void setFormBlackList(List<String> formNums) {
		// The form list is stored as an Object[] copy, replacing the previous one, as in
		// setAppBlackList.
		Map<String, Object> formSetting = null;
		if(blackList.containsKey(KEY_FORM)){
			formSetting = (Map<String, Object>) blackList.get(KEY_FORM);
			formSetting.put(KEY_FUNCTION_DISVISIT, formNums.toArray());
		} else {
			formSetting = new HashMap<>();
			blackList.put(KEY_FORM,formSetting);
		}
		formSetting.put(KEY_FUNCTION_DISVISIT, formNums.toArray());
	}

	/**
	 * 	获取应用功能包黑名单
	 *
	 * 	@param appNumOrId 	应用编码或ID
	 * 	@return  返回功能包ID列表
	 */
	@Override
	public List<String> getAppFuncPackBlackList(String appNumOrId) {
		// Looks up by the getAppNum form of the argument; a missing entry gives a new empty list,
		// and a present one is the stored list itself, so edits to it change the blacklist.
		String appNum = getAppNum(appNumOrId);
		if(blackList.containsKey(KEY_APPFUNCPACK)){
			List<String> list = (List<String>) ((Map<String,Object>)blackList.get(KEY_APPFUNCPACK)).get(appNum);
			return list==null?new ArrayList<>(10):list;
		} else {
			return new ArrayList<>(10);
		}
	}

	/**
	 * 	获取应用菜单黑名单
	 *
	 * 	@param appNumOrId 	应用编码或ID
	 * 	@return 返回菜单ID列表
	 */
	@Override
	public List<String> getAppMenuBlackList(String appNumOrId) {
		String appNum = getAppNum(appNumOrId);
		if(blackList.containsKey(KEY_APPMENU)){
			List<String> list = (List<String>) ((Map<String,Object>)blackList.get(KEY_APPMENU)).get(appNum);
			return list==null?new ArrayList<>(10):list;
		} else {
			return new ArrayList<>(10);
		}
	}

	/**
	 * 	获取应用功能包配置黑名单
	 *
	 * 	@return 应用功能包黑名单
	 */
	@Override
	public Map<String, List<String>> getAllAppFuncPackBlackList() {
		// Returns the stored section map itself, so edits reach the blacklist; the cast throws
		// ClassCastException if the stored map is not a HashMap.
		if(blackList.containsKey(KEY_APPFUNCPACK)){
			HashMap<String, List<String>> map = (HashMap<String, List<String>>)blackList.get(KEY_APPFUNCPACK);
			return map==null?new HashMap<>(16):map;
		} else {
			return new HashMap<>();
		}
	}

	/**
	 * 	获取应用菜单配置黑名单
	 *
	 * 	@return 应用菜单黑名单
	 */
	@Override
	public Map<String, List<String>> getAllAppMenuBlackList() {
		if(blackList.containsKey(KEY_APPMENU)){
			HashMap<String, List<String>> map = (HashMap<String, List<String>>)blackList.get(KEY_APPMENU);
			return map==null?new HashMap<>(16):map;
		} else {
			return new HashMap<>();
		}
	}
	/**
	 * 	设置应用特性配置
	 *
	 * 	@param appNumOrId   应用ID或编码
	 * 	@param featureList  应用特性例外编码集合
	 */
	@Override
	public void setFeatureBlackList(String appNumOrId, List<String> featureList) {
		// Stores a per-app feature list keyed by getAppNum; build later resolves these keys
		// through getAppNumMapping.
		String appNum = getAppNum(appNumOrId);
		if(blackList.containsKey(KEY_FEATURE)){
			Map<String,List<String>> map = (Map<String,List<String>>)blackList.get(KEY_FEATURE);
			map.put(appNum, featureList);
		} else {
			Map<String,Object> map = new HashMap<>();
			map.put(appNum, featureList);
			blackList.put(KEY_FEATURE, map);
		}
	}

	/**
	 * 	获取应用特性配置
	 *
	 * 	@param appNumOrId   应用ID或编码
	 * 	@return 返回应用特性例外编码集合
	 */
	@Override
	public List<String> getFeatureBlackList(String appNumOrId) {
		String appNum = getAppNum(appNumOrId);
		if(blackList.containsKey(KEY_FEATURE)){
			// A missing entry gives a new empty list; a present one is the stored list, shared
			// with the blacklist.
			List<String> list = (List<String>) ((Map<String,Object>)blackList.get(KEY_FEATURE)).get(appNum);
			return list==null?new ArrayList<>(10):list;
		} else {
			return new ArrayList<>(10);
		}
	}

	/**
	 * 	获取所有应用特性配置
	 *
	 * 	@return 应用特性配置
	 */
	@Override
	public Map<String, List<String>> getAllFeatureBlackList() {
		if(blackList.containsKey(KEY_FEATURE)){
			// As in getAllAppFuncPackBlackList, the live section map is returned.
			HashMap<String, List<String>> map = (HashMap<String, List<String>>)blackList.get(KEY_FEATURE);
			return map==null?new HashMap<>(16):map;
		} else {
			return new HashMap<>();
		}
	}

	/**
	 * 	设置应用功能包黑名单
	 *
	 * 	@param map	应用功能包黑名单集合（key：应用编码，value：功能包ID列表）
	 */
	@Override
	public void setAllAppFuncPackBlackList(Map<String, List<String>> map) {
		// Merges into the existing section with putAll, so lists in map replace those under the
		// same key and other keys are kept; when the section is absent or null, the caller's map
		// itself is stored, so later edits to it show in the blacklist.
		if(blackList.containsKey(KEY_APPFUNCPACK)){
			HashMap<String, List<String>> oldMap = (HashMap<String, List<String>>)blackList.get(KEY_APPFUNCPACK);
			if(oldMap==null){
				blackList.put(KEY_APPFUNCPACK,map);
			} else {
				oldMap.putAll(map);
			}
		} else {
			blackList.put(KEY_APPFUNCPACK,map);
		}
	}

	/**
	 * 	设置应用菜单黑名单
	 *
	 * 	@param map 应用菜单黑名单集合（key：应用编码，VALUE：菜单ID列表）
	 */
	@Override
	public void setAllAppMenuBlackList(Map<String, List<String>> map) {
		// Merges the menu section by the same rules as setAllAppFuncPackBlackList.
		if(blackList.containsKey(KEY_APPMENU)){
			HashMap<String, List<String>> oldMap = (HashMap<String, List<String>>)blackList.get(KEY_APPMENU);
			if(oldMap==null){
				blackList.put(KEY_APPMENU,map);
			} else {
				oldMap.putAll(map);
			}
		} else {
			blackList.put(KEY_APPMENU,map);
		}
	}

	/**
	 * 	设置应用特性配置
	 *
	 * 	@param map	应用特性集合
	 */
	@Override
	public void setAllFeatureBlackList(Map<String, List<String>> map) {
		// Merges the feature section by the same rules as setAllAppFuncPackBlackList.
		if(blackList.containsKey(KEY_FEATURE)){
			HashMap<String, List<String>> oldMap = (HashMap<String, List<String>>)blackList.get(KEY_FEATURE);
			if(oldMap==null){
				blackList.put(KEY_FEATURE,map);
			} else {
				oldMap.putAll(map);
			}
		} else {
			blackList.put(KEY_FEATURE,map);
		}
	}
}
