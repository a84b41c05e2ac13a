/*
 * Shows one grid row per business application and lets the user edit and persist that
 * application's blacklist record. On page creation, applications are queried, optionally narrowed
 * to the cloud id passed in. Records already stored through AppBlackListSaveHelper are merged in,
 * and default records are built for the rest. The full list is held in blackListInfos and mirrored
 * as JSON in the page cache, so searching filters it without touching the database. The function,
 * feature and form buttons open modal pickers for the current row. Function and feature results
 * are written into the row's display and hidden columns, and propertyChanged then copies the row
 * into its record and saves it.
 */
package kd.bos.designer.productmodel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.designer.productmodel.kit.AppBlackListSaveHelper;
import kd.bos.designer.productmodel.kit.FormBlackListSaveHelper;
import kd.bos.designer.productmodel.kit.ProductModeTypeUtil;
import kd.bos.designer.productmodel.model.AppBlackListInfo;
import kd.bos.designer.productmodel.model.FeatureBlackListInfo;
import kd.bos.designer.productmodel.model.FunctionBlackListInfo;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

/**
 * 应用黑名单tab下插件
 * 
 */
public class AppBlackListPlugin extends AbstractFormPlugin implements SearchEnterListener {
	/**
	 * Key of the entry entity, which is also the key of the EntryGrid control read in
	 * getSelectBlackList.
	 */
	private static final String KEY_ENTRYENTITY = "entryentity";
	private static final String KEY_SEARCHBLACKLIST = "searchblacklist";
	/** 应用黑名单缓存ID，用于缓存从数据库读取的应用黑名单列表。 */
	private static final String CACHEID_BLACKLIST = "BlackList_CacheId";
	/** 选择表单和子功能界面 */
	private static final String FORMID_SELECTFUNCTIONBLACKLIST = "bos_function_select_edit";
	/** 表单黑名单页面 */
	private static final String FORMID_NEWFORMBLACKLIST = "bos_form_black_list";
	/** 功能点黑名单页面 */
	private static final String FORMID_FEATURES_BLACKLIST = "bos_features_blacklist";
	/** 云id */
	private static final String KEY_CLOUDID = "cloudid";
	/** 应用key */
	private static final String KEY_APP = "app";
	/** 应用id */
	private static final String KEY_APPID = "appid";
	/** 应用名 */
	private static final String KEY_APPNAME = "appname";
	/** 应用编码 */
	private static final String KEY_APPNUM = "appnum";
	/** 被禁用的子功能key */
	private static final String KEY_FUNCTION = "functions";
	/** 隐藏字段，子功能列表对象 */
	private static final String KEY_FUNCTION_INNER = "functionsinner";
	/** 隐藏字段，功能点列表对象 */
	private static final String KEY_FEATURES_INNER = "featuresinner";
	/** 表单key */
	private static final String KEY_FORMS = "forms";
	/** 应用是否禁用key */
	private static final String KEY_DISABLE = "disable";
	/** 黑名单记录id */
	private static final String KEY_ID = "id";
	/** 产品模式形态key */
	protected static final String KEY_PRODUCTMODEL = "productmodel";
	/** 导出应用 */
	private static final String KEY_EXPORTAPP = "exportapp";
	/** 功能点Key */
	private static final String KEY_FEATURES = "features";
	
	/**
	 * Same list object that putBlackListCache serializes, so changing an element returned by
	 * getBlackListCache and then calling putBlackListCache stores the change. When null or empty,
	 * getBlackListCache reloads it from the page cache JSON.
	 */
	private List<AppBlackListInfo> blackListInfos;
	
	public AppBlackListPlugin() {
		super();
	}
	@Override
	public void initialize() {
		super.initialize();
		addItemClickListeners("tbar_main");
		// Each of these three button keys opens its own modal picker in click.
		addClickListeners(KEY_FUNCTION, KEY_FORMS, KEY_FEATURES);
		Search search = this.getControl(KEY_SEARCHBLACKLIST);
		// Lets search() receive enter events from the blacklist search box.
		search.addEnterListener(this);
	}
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Drops the cached JSON when the page closes so it does not outlive the page.
		getPageCache().remove(CACHEID_BLACKLIST);
	}
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// Only Donothing operations are handled, and the selected record is looked up for every
		// one of them, not only export.
		if(args.getSource() instanceof Donothing){
			Donothing op = (Donothing) args.getSource();
			String key = op.getOperateKey();
			AppBlackListInfo blackList = this.getSelectBlackList();
			// Null also results when the row's appid has no match in the cached list, not only
			// when no row is selected.
			if(null == blackList){
				this.getView().showTipNotification(ResManager.loadKDString("数据可能已删除，请重新刷新页面。", "AppBlackListPlugin_3", "bos-productmodel-resource", new Object[0]));
				return;
			}
			if(KEY_EXPORTAPP.equals(key)){
				// The product model comes from the parent view's model here, while the other
				// methods read it from this view's custom parameter.
				String productModel = (String)this.getView().getParentView().getModel().getValue(KEY_PRODUCTMODEL);
				String url = FormBlackListSaveHelper.exportResourceFile(productModel, blackList);
				// A null url means the application has no form blacklist configured, so there is
				// nothing to download.
				if(url == null){
					this.getView().showTipNotification(ResManager.loadKDString("该应用下没有配置表单黑名单，请配置后导出资源文件。", "AppBlackListPlugin_4", "bos-productmodel-resource", new Object[0]));
				}else{
					this.getView().download(url);
				}
			}
		}
	}
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// Loads from the database once per new page, caches the result, then shows every row by
		// searching with an empty string.
		List<AppBlackListInfo> allAppBlackList = this.loadAllAppBlackList();
		//设置缓存
		this.putBlackListCache(allAppBlackList);
		this.doSearch("");
	}
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		if (KEY_FUNCTION.equals(key)) {
			this.showSelectMenu();
		} else if (KEY_FORMS.equals(key)) {
			this.showSelectForm();
		} else if (KEY_FEATURES.equals(key)) {
			this.showFeaturesList();
		}

	}
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		// The action id is the one given to CloseCallBack by the picker. The form picker returns
		// forms, which matches neither branch, so closing it leaves the grid unchanged.
		if (actionId.equalsIgnoreCase(KEY_FUNCTION)) {
			this.afterShowFunction(closedCallBackEvent);
		} else if (actionId.equalsIgnoreCase(KEY_FEATURES)) {
			this.afterShowFeatures(closedCallBackEvent);
		}
	}
	@Override
	public void search(SearchEnterEvent e) {
		Search search = (Search) e.getSource();
		// Ignores enter events from any other search control.
		if (StringUtils.equals(KEY_SEARCHBLACKLIST, search.getKey())) {
			String searchText = e.getText();
			this.doSearch(searchText);
		}
	}
	private void showSelectMenu() {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(FORMID_SELECTFUNCTIONBLACKLIST);// 页面ID
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// Uses the grid's current row, not the selected rows, to decide which application the
		// picker edits.
		int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
		DynamicObject app = (DynamicObject) this.getModel().getValue(KEY_APP, rowIndex);
		String functions = (String) this.getModel().getValue(KEY_FUNCTION_INNER, rowIndex);
		String appId = app == null ? "" : app.getPkValue().toString();
		// A row without an application leaves appId empty, and the picker is not opened.
		if (StringUtils.isBlank(appId))
			return;
		showParameter.getCustomParams().put(KEY_APPID, appId);
		// Passes the row's current hidden JSON as value so the picker can start from the existing
		// selection.
		showParameter.getCustomParams().put("value", functions);
		String modelType = (String)this.getView().getFormShowParameter().getCustomParam(KEY_PRODUCTMODEL);
		showParameter.getCustomParams().put(KEY_PRODUCTMODEL, modelType);
		// The functions action id routes the picker's result to afterShowFunction.
		CloseCallBack closeCallBack = new CloseCallBack(this, KEY_FUNCTION);
		showParameter.setCloseCallBack(closeCallBack);
		this.getView().showForm(showParameter);
	}

	private void showFeaturesList() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(FORMID_FEATURES_BLACKLIST);// 页面ID
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
		DynamicObject app = (DynamicObject) this.getModel().getValue(KEY_APP, rowIndex);
		String selectFeatures = (String) this.getModel().getValue(KEY_FEATURES_INNER, rowIndex);
		String appId = app == null ? "" : app.getPkValue().toString();
		if (StringUtils.isBlank(appId))
			return;
		parameter.getCustomParams().put(KEY_APPID, appId);
		// Unlike the function picker, this one receives the cloud id rather than the product
		// model.
		String cloudId = (String) this.getView().getFormShowParameter().getCustomParam(KEY_CLOUDID);
		parameter.getCustomParams().put(KEY_CLOUDID, cloudId);
		parameter.getCustomParams().put("value", selectFeatures);
		CloseCallBack closeCallBack = new CloseCallBack(this, KEY_FEATURES);
		parameter.setCloseCallBack(closeCallBack);
		this.getView().showForm(parameter);
	}
	
	private void showSelectForm() {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(FORMID_NEWFORMBLACKLIST);// 页面ID
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
		DynamicObject app = (DynamicObject) this.getModel().getValue(KEY_APP, rowIndex);
		String appId = app == null ? "" : app.getPkValue().toString();
		if (StringUtils.isBlank(appId))
			return;
		// No current selection is passed, and the result of this picker is not read back into the
		// grid.
		showParameter.getCustomParams().put(KEY_APPID, appId);
		showParameter.getCustomParams().put(KEY_PRODUCTMODEL, this.getView().getFormShowParameter().getCustomParam(KEY_PRODUCTMODEL));
		CloseCallBack closeCallBack = new CloseCallBack(this, KEY_FORMS);
		showParameter.setCloseCallBack(closeCallBack);
		this.getView().showForm(showParameter);
	}
	private void afterShowFeatures(ClosedCallBackEvent event) {
		// Expects a map whose features entry is a JSON list of FeatureBlackListInfo.
		Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
		if (returnData != null) {
			String featuresStr = (String) returnData.get(KEY_FEATURES);
			// A blank result leaves the row as it was, so an empty return cannot clear the
			// existing features.
			if (StringUtils.isNotBlank(featuresStr)) {
				List<FeatureBlackListInfo> selectFeatures = SerializationUtils.fromJsonStringToList(featuresStr, FeatureBlackListInfo.class);
				StringBuilder displayStr = new StringBuilder();
				// Each name is prefixed with a comma and the first comma is removed afterwards,
				// e.g. names A and B give ",A,B" and then "A,B".
				for (FeatureBlackListInfo info : selectFeatures) {
					displayStr.append(',');
					displayStr.append(info.getFeatureName());
				}
				// Guards the removal when the list is empty.
				if (displayStr.length() > 0) {
					displayStr.deleteCharAt(0);
				}
				int index = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
				this.getModel().setValue(KEY_FEATURES, displayStr.toString(), index);
				// The display value is set first because changing this hidden column triggers
				// propertyChanged, which reads both columns and saves them.
				this.getModel().setValue(KEY_FEATURES_INNER, featuresStr, index);

			}
		}
	}
	private void afterShowFunction(ClosedCallBackEvent closedCallBackEvent) {
		Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
		if (returnData != null) {
			// The map entry is read under the key Menues, spelled as shown.
			String menusStr = (String) returnData.get("Menues");
			if (StringUtils.isNotBlank(menusStr)) {
				List<FunctionBlackListInfo> menus = SerializationUtils.fromJsonStringToList(menusStr, FunctionBlackListInfo.class);
				StringBuilder displayStr = new StringBuilder();
				for (int i = 0; i < menus.size(); i++) {
					FunctionBlackListInfo info = menus.get(i);
					// The first name is appended without a separator, so A and B give "A,B".
					if (i == 0) {
						displayStr.append(info.getMenuName());
					} else {
						displayStr.append(',').append(info.getMenuName());
					}
				}
				int index = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
				this.getModel().setValue(KEY_FUNCTION, displayStr.toString(), index);
				// Set after the display column so that the save in propertyChanged sees both new
				// values.
				this.getModel().setValue(KEY_FUNCTION_INNER, menusStr, index);
			}
		}
	}

	/**
	 * Description: 得到选中的黑名单，如果没有选中则提示并返回null
	 * @return
	 */
	private AppBlackListInfo getSelectBlackList(){
		int rowCount = this.getModel().getEntryRowCount(KEY_ENTRYENTITY);
		int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
		EntryGrid grid = (EntryGrid)this.getView().getControl(KEY_ENTRYENTITY);
		int[] selRows = grid.getSelectRows();
		// All four checks must pass. A grid with rows but no selected row still gets the tip and a
		// null result.
		if (rowCount == 0 || rowIndex < 0 || selRows == null || selRows.length < 1) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择一条记录", "AppBlackListPlugin_5", "bos-productmodel-resource", new Object[0]));
			return null;
		}
		// Matches on the hidden appid column of the current row against each cached record's app
		// id. The first match wins.
		String fid = (String) this.getModel().getValue(KEY_APPID, rowIndex);
		List<AppBlackListInfo> allBlackLists = this.getBlackListCache();
		AppBlackListInfo blackList = null;
		for(AppBlackListInfo app : allBlackLists){
			if(fid.equals(app.getAppId())){
				blackList = app;
				break;
			}
		}
		return blackList;
	}
	/**
	 * 对应用名称或应用id进行模糊查询
	 * 
	 * @param searchText
	 */
	private void doSearch(String searchText) {
		List<AppBlackListInfo> allBlackLists = this.getBlackListCache();
		List<AppBlackListInfo> blackLists = new ArrayList<AppBlackListInfo>();
		// Blank text shows the whole cached list.
		if (StringUtils.isBlank(searchText)) {
			blackLists.addAll(allBlackLists);
		} else {
			for (AppBlackListInfo app : allBlackLists) {
				// Case-sensitive substring test on name or id. For example, "fi" matches the name
				// "fin" but not "FIN".
				if ((StringUtils.isNotBlank(app.getAppName()) && app.getAppName().indexOf(searchText) >= 0)
						|| (StringUtils.isNotBlank(app.getAppId()) && app.getAppId().indexOf(searchText) >= 0)) {
					blackLists.add(app);
				}
			}
		}
		this.refreshEntryGrid(blackLists);
	}

	/**
	 * 向应用黑名单表中插入数据
	 * 
	 * @param appBlackLists
	 */
	private void refreshEntryGrid(List<AppBlackListInfo> appBlackLists) {
		// Clears the old rows first so earlier search results do not remain.
		this.getModel().deleteEntryData(KEY_ENTRYENTITY);
		if (!appBlackLists.isEmpty()) {
			this.getModel().beginInit();
			// Creates every row at once so renderRow can fill each one by index.
			this.getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, appBlackLists.size());
			for (int index = 0; index < appBlackLists.size(); index++) {
				AppBlackListInfo app = appBlackLists.get(index);
				renderRow(app,index);
			}
			this.getModel().endInit();
		}
		// Refreshes the client even when the list is empty, so a search with no matches shows an
		// empty grid.
		this.getView().updateView(KEY_ENTRYENTITY);
	}
	private void renderRow(AppBlackListInfo app,int rowIndex){
		// The app field takes the application id as its value, and appid keeps the same id as text
		// for later lookups.
		this.getModel().setValue(KEY_APP, app.getAppId(), rowIndex);
		this.getModel().setValue(KEY_APPID, app.getAppId(), rowIndex);
		this.getModel().setValue(KEY_APPNAME, app.getAppName(), rowIndex);
		this.getModel().setValue(KEY_DISABLE, app.isDisable(), rowIndex);
		this.getModel().setValue(KEY_FUNCTION, app.getFunctionDisplay(), rowIndex);
		this.getModel().setValue(KEY_FUNCTION_INNER, app.getFunctionInner(), rowIndex);
		this.getModel().setValue(KEY_APPNUM, app.getAppNum(), rowIndex);
		this.getModel().setValue(KEY_ID, app.getId(), rowIndex);
		this.getModel().setValue(KEY_FEATURES, app.getFeatureDisplay(), rowIndex);
		this.getModel().setValue(KEY_FEATURES_INNER, app.getFeatureInner(), rowIndex);
		
	}
	/**
	 * Description: 是否存在应用黑名单
	 * 
	 * @return
	 */
	protected boolean existScheme(String appId) {
		// Returns false for a missing or empty cached list, otherwise true only on an exact app id
		// match.
		List<AppBlackListInfo> allBlackLists = this.getBlackListCache();
		if (allBlackLists == null || allBlackLists.isEmpty())
			return false;
		for (AppBlackListInfo blackList : allBlackLists) {
			if (appId.equals(blackList.getAppId()))
				return true;
		}
		return false;
	}
	
	/**
	 * 缓存页面的应用黑名单列表。
	 * 
	 * @param blackLists
	 */
	private void putBlackListCache(List<AppBlackListInfo> blackLists) {
		// The JSON copy serves later requests, and the field keeps the same list for this one.
		String blackListsJsonString = SerializationUtils.toJsonString(blackLists);
		this.getPageCache().put(CACHEID_BLACKLIST, blackListsJsonString);
		this.blackListInfos = blackLists;

	}

	/**
	 * 从缓存中获取应用黑名单列表。
	 * 
	 * @return
	 */
	private List<AppBlackListInfo> getBlackListCache() {
		// An empty list in the field is treated like no list, forcing a reread of the cache.
		if(this.blackListInfos != null && !this.blackListInfos.isEmpty()){
			return this.blackListInfos;
		}
		String blackListJsonString = this.getPageCache().get(CACHEID_BLACKLIST);
		// Blank or "[]" cache contents are not deserialized, and the field stays as it is.
		if (StringUtils.isNotBlank(blackListJsonString) && !"[]".equals(blackListJsonString))
			this.blackListInfos = SerializationUtils.fromJsonStringToList(blackListJsonString, AppBlackListInfo.class);
		// Never returns null, so callers can iterate directly.
		return this.blackListInfos == null ? new ArrayList<AppBlackListInfo>(0) : this.blackListInfos;
	}
	/**
	 * 加载全部应用到应用黑名单列表中。
	 * 
	 * @return
	 */
	private List<AppBlackListInfo> loadAllAppBlackList() {
		List<AppBlackListInfo> allApps = new ArrayList<AppBlackListInfo>(10);
		String cloudId = (String) this.getView().getFormShowParameter().getCustomParam(KEY_CLOUDID);
		// Application filters from RunModeServiceHelper are applied on the id field before
		// querying.
		QFilter[] filters = RunModeServiceHelper.getAppIdBlacklistFilters(null, "id");
		DynamicObjectCollection apps = QueryServiceHelper.query("bos_devportal_bizapp",
				"id,number,name,description,sequence,image,masterid,type,parentid,inheritpath,bizcloud,deploystatus,visible", filters);
		String modelType = (String)this.getView().getFormShowParameter().getCustomParam(KEY_PRODUCTMODEL);
		// Stored blacklist records keyed by application id, used to prefer saved settings over
		// defaults.
		Map<String,AppBlackListInfo> blackList = AppBlackListSaveHelper.getAppBlackList(modelType,apps);
		for (DynamicObject app : apps) {
			String bizCloudId = app.getString("bizcloud");
			// A null cloud id keeps every application, otherwise only those whose bizcloud equals
			// it.
			if (cloudId == null || cloudId.equals(bizCloudId)) {
				String appId = app.getString("id");
				AppBlackListInfo appValue = blackList.get(appId);
				if(appValue != null){
					allApps.add(appValue);
				}else{
					String appName = app.getString("name");
					String appNum = app.getString("number");
					// Applications without a stored record get a default record with a new global
					// id, not disabled and with empty function and feature strings. It is saved
					// only when propertyChanged later runs for its row.
					long id = DB.genGlobalLongId();
					AppBlackListInfo appInfo = new AppBlackListInfo(id,cloudId, appId, appName,appNum,false,"","");
					// The model type is resolved from the product model parameter so the default
					// record carries it.
					appInfo.setModelType(ProductModeTypeUtil.getType(modelType).getValue());
					allApps.add(appInfo);
				}
			}
		}
		
		return allApps;
	}
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String changedPropertyName = e.getProperty().getName();
		// Only changes to disable or the two hidden columns trigger a save. Display columns are
		// carried along because the pickers set them before the hidden ones.
		if(KEY_DISABLE.equals(changedPropertyName)  || KEY_FUNCTION_INNER.equals(changedPropertyName) || KEY_FEATURES_INNER.equals(changedPropertyName)){
			// May show the select-a-record tip and return null when no grid row is selected, and a
			// new record is then built below.
			AppBlackListInfo info = this.getSelectBlackList();
			int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
			String menuStrInner = (String)this.getModel().getValue(KEY_FUNCTION_INNER,rowIndex);
			String menuStr = (String)this.getModel().getValue(KEY_FUNCTION,rowIndex);
			String featureStr = (String)this.getModel().getValue(KEY_FEATURES,rowIndex);
			String featureStrInner = (String)this.getModel().getValue(KEY_FEATURES_INNER,rowIndex);
			// All values come from the current row, so the record mirrors the grid as shown.
			Boolean disable = (Boolean)this.getModel().getValue(KEY_DISABLE,rowIndex);
			if(info == null){
				String cloudId = (String) this.getView().getFormShowParameter().getCustomParam(KEY_CLOUDID);
				String appId = (String)this.getModel().getValue(KEY_APPID,rowIndex);
				String appName = (String)this.getModel().getValue(KEY_APPNAME,rowIndex);
				String appNum = (String)this.getModel().getValue(KEY_APPNUM,rowIndex);
				long id = DB.genGlobalLongId();
				// Built from the row's hidden columns with a new global id. It is saved but not
				// added to the cached list.
				info = new AppBlackListInfo(id,cloudId, appId, appName);
				info.setAppNum(appNum);
			}
			info.setFunctionDisplay(menuStr);
			info.setFunctionInner(menuStrInner);
			info.setFeatureDisplay(featureStr);
			info.setFeatureInner(featureStrInner);
			// Reaching this line, info is either the cached list's own element or the new record,
			// so the cached element is updated in place.
			info.setDisable(disable);
			String modelType = (String)this.getView().getFormShowParameter().getCustomParam(KEY_PRODUCTMODEL);
			// Writes the record for the page's product model.
			AppBlackListSaveHelper.updateToDB(modelType, info);
			//刷新页面缓存，之后的请求按新值重建表格
			this.putBlackListCache(this.getBlackListCache());
		}
	}
	
}
