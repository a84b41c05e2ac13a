/*
 * Edits per-form blacklists for one product model: each entry-grid row stands for one form, with a
 * comma-joined display column and a JSON "inner" column for controls, fields, operations, list
 * fields and list controls. afterCreateNewData merges form metadata with the saved blacklists,
 * stores the list both as JSON in the page cache and in a field, and renders the grid, which
 * doSearch can filter by text. Clicking a column opens a modal selector seeded with the row's
 * current JSON, and closedCallBack writes the returned selection back into that row. A change to
 * disable or to four of the inner columns saves the current row at once through
 * FormBlackListSaveHelper.updateToDB. The save button writes every visible row in one batch, and
 * the clear-cache button empties both caches so the next read reloads from metadata.
 */
package kd.bos.designer.productmodel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.designer.productmodel.kit.FormBlackListSaveHelper;
import kd.bos.designer.productmodel.kit.ProductModeTypeUtil;
import kd.bos.designer.productmodel.model.ControlBlackListInfo;
import kd.bos.designer.productmodel.model.FieldBlackListInfo;
import kd.bos.designer.productmodel.model.FormBlackListInfo;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 表单黑名单插件
 */
public class FormBlackListPlugin extends AbstractFormPlugin implements SearchEnterListener {
    private static final String KEY_ENTRYENTITY = "entryentity";
    private static final String KEY_SEARCHBLACKLIST = "searchblacklist";
    /**
     * Page-cache key for the JSON of the full blacklist list. beforeClosed removes it. The
     * clear-cache button sets it to an empty string, which getBlackListCache treats the same as a
     * missing entry.
     */
    private static final String CACHEID_BLACKLIST = "BlackList_CacheId";

    /**
     * Form ids of the modal selector pages. Each show method pairs its selector with a
     * close-callback action id equal to the column key it fills.
     */
    private static final String FORMID_OPERATESELECT = "bos_operate_select_edit";
    private static final String FORMID_CONTROLSELECT = "bos_form_serviceeditsel";
    private static final String FORMID_FIELDSELECT = "bos_field_select_edit";
    private static final String FORMID_LISTFIELDSELECT = "bos_listfield_select_edit";
    private static final String FORMID_LISTCTLSELECT = "bos_listctl_select_edit";

    private static final String KEY_APPID = "appid";
    private static final String KEY_FORM = "form";
    private static final String KEY_FORMID = "formid";
    private static final String KEY_FORMNAME = "formname";
    private static final String KEY_FORMNUMBER = "formnumber";
    /**
     * Columns come in pairs: the plain key holds the comma-joined names shown to the user, and the
     * "_INNER" key holds the JSON produced from the selector's returned list.
     */
    private static final String KEY_OPERATES = "operates";
    private static final String KEY_OPERATES_INNER = "operatesinner";
    private static final String KEY_FIELDS = "fields";
    private static final String KEY_FIELDS_INNER = "fieldsinner";
    private static final String KEY_CONTROLS = "controls";
    private static final String KEY_CONTROLS_INNER = "controlsinner";
    private static final String KEY_LISTFIELDS = "listfields";
    private static final String KEY_LISTFIELDS_INNER = "listfieldsinner";
    private static final String KEY_LISTCTLS = "listctls";
    private static final String KEY_LISTCTLS_INNER = "listctlsinner";
    private static final String KEY_DISABLE = "disable";
    private static final String KEY_ID = "id";
    private static final String KEY_SAVE = "btnsave";
    private static final String KEY_FORMCLEARCACHE = "btnformclearcache";
    /**
     * 产品型态页面参数
     */
    private static final String KEY_PRODUCTMODEL = "productmodel";
    private static final String KEY_NUMBER = "number";
    /**
     * Custom-parameter names sent to the selectors. FIELDS is also the key under which the
     * control, field, list-field and list-control selectors return their chosen items.
     */
    private static final String FORM_NUMBER = "formNumber";
    private static final String FORM_ID = "formId";
    private static final String VALUE = "value";
    private static final String FIELDS = "Fields";

    /**
     * In-memory copy of the blacklist list. getBlackListCache checks it before the page cache.
     * putBlackListCache sets it, and the clear-cache button nulls it to force a reload.
     */
    private List<FormBlackListInfo> blackListInfos;

    @Override
    public void initialize() {
        // Toolbar item clicks reach itemClick, clicks on the five selection columns reach click,
        // and Enter in the search box reaches search.
        super.initialize();
        addItemClickListeners("tbar_main");
        addClickListeners(KEY_OPERATES, KEY_FIELDS, KEY_CONTROLS, KEY_LISTFIELDS, KEY_LISTCTLS);
        Search search = this.getControl(KEY_SEARCHBLACKLIST);
        search.addEnterListener(this);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Drops the cached JSON when the page closes, so the page-cache entry does not outlive
        // this page.
        super.beforeClosed(e);
        getPageCache().remove(CACHEID_BLACKLIST);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Loads straight from metadata rather than through getBlackListCache, so any earlier cache
        // content is replaced before the first render. doSearch("") then shows every form.
        super.afterCreateNewData(e);
        // 加载所有黑名单表单
        List<FormBlackListInfo> allFormBlackList = loadAllFormBlackList();
        putBlackListCache(allFormBlackList);
        doSearch("");
    }

    /**
     * 按钮处理
     *
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Product-model type comes from the page's custom parameters. Here only the clear-cache
        // branch needs it.
        String modelType = (String) this.getView().getFormShowParameter().getCustomParam(KEY_PRODUCTMODEL);
        switch (key) {
            case KEY_SAVE:
                saveAllForms();
                this.getView().showSuccessNotification(ResManager.loadKDString("保存成功！", "FormBlackListPlugin_0", "bos-productmodel-resource", new Object[0]));
                break;
            case KEY_FORMCLEARCACHE:
                FormBlackListSaveHelper.clearCache(modelType);
                // With the field nulled and the page cache blank, the doSearch call below goes
                // through getBlackListCache into loadAllFormBlackList. That path refills only the
                // field, not the page-cache entry.
                this.getPageCache().put(FormBlackListPlugin.CACHEID_BLACKLIST, "");
                blackListInfos = null;
                doSearch("");
                this.getView().showSuccessNotification(ResManager.loadKDString("清除成功！", "FormBlackListPlugin_1", "bos-productmodel-resource", new Object[0]));
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Each show method sets an action id equal to the column key, so this dispatch sends a
        // selector's result to the handler for the same column. Every handler ignores a null
        // return, so closing a selector without confirming leaves the row unchanged.
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case KEY_FIELDS:
                afterSelectFields(closedCallBackEvent);
                break;
            case KEY_CONTROLS:
                afterSelectControls(closedCallBackEvent);
                break;
            case KEY_OPERATES:
                afterSelectOperates(closedCallBackEvent);
                break;
            case KEY_LISTFIELDS:
                afterSelectListFields(closedCallBackEvent);
                break;
            case KEY_LISTCTLS:
                afterSelectListCtls(closedCallBackEvent);
                break;
            default:
                break;
        }
    }

    /**
     * 搜索
     */
    public void search(SearchEnterEvent e) {
        // Only the search box with key KEY_SEARCHBLACKLIST is handled. Enter events from any other
        // Search control fall through without effect.
        Search search = (Search) e.getSource();
        if (StringUtils.equals(KEY_SEARCHBLACKLIST, search.getKey())) {
            // 搜索
            String searchText = e.getText();
            doSearch(searchText);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The clicked control's key names the grid column, which picks the selector to open for
        // the current row.
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case KEY_FIELDS:
                // 服务实体字段
                if (!hasEntity()) {
                    this.getView().showTipNotification(ResManager.loadKDString("该表单没有实体，无需配置字段", "FormBlackListPlugin_2", "bos-productmodel-resource", new Object[0]));
                    return;
                }
                showSelectFields();
                break;
            case KEY_CONTROLS:
                // 表单控件
                showSelectControls();
                break;
            case KEY_OPERATES:
                // 操作
                showSelectOperates();
                break;
            case KEY_LISTFIELDS:
                // 列表服务实体字段
                showSelectListFields();
                break;
            case KEY_LISTCTLS:
                // 列表表单控件
                showSelectListCtls();
                break;
            default:
                break;
        }
    }

    /**
     * 显示控件选择
     */
    private void showSelectControls() {
        // 编辑表单
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_CONTROLSELECT);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        // Everything here reads the grid's current row. The selector result later comes back to
        // whichever row is current when it closes.
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        DynamicObject form = (DynamicObject) this.getModel().getValue(KEY_FORM, rowIndex);
        String formNumber = form == null ? "" : form.getString(KEY_NUMBER);

        String formId = (String) this.getModel().getValue(KEY_FORMID, rowIndex);
        String controls = (String) this.getModel().getValue(KEY_CONTROLS_INNER, rowIndex);
        // 表单ID不存在，下面该选表单字段，操作，列表字段，列表功能按钮时，控制不让其打开控件选择，否则可能报错
        if (StringUtils.isBlank(formId)) {
            return;
        }
        showParameter.getCustomParams().put(FORM_NUMBER, formNumber);
        showParameter.getCustomParams().put(FORM_ID, formId);
        showParameter.getCustomParams().put(VALUE, controls);
        // The "isList" flag is sent only to the control selector, together with the form id, the
        // form number and the current JSON as the preselected value.
        showParameter.getCustomParams().put("isList", Boolean.TRUE);

        CloseCallBack closeCallBack = new CloseCallBack(this, KEY_CONTROLS);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /**
     * 显示操作选择界面
     */
    private void showSelectOperates() {
        // 编辑表单
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_OPERATESELECT);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        // Same row lookup as showSelectControls. A row without a form reference yields an empty
        // number, and the form id is still what decides whether the selector opens.
        DynamicObject form = (DynamicObject) this.getModel().getValue(KEY_FORM, rowIndex);
        String formNumber = form == null ? "" : form.getString(KEY_NUMBER);

        String formId = (String) this.getModel().getValue(KEY_FORMID, rowIndex);
        String operates = (String) this.getModel().getValue(KEY_OPERATES_INNER, rowIndex);
        // 表单ID不存在，下面该选表单字段，操作，列表字段，列表功能按钮时，控制不让其打开控件选择，否则可能报错
        if (StringUtils.isBlank(formId)) {
            return;
        }
        showParameter.getCustomParams().put(FORM_NUMBER, formNumber);
        showParameter.getCustomParams().put(FORM_ID, formId);
        showParameter.getCustomParams().put(VALUE, operates);

        CloseCallBack closeCallBack = new CloseCallBack(this, KEY_OPERATES);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /**
     * 显示服务实体选择界面
     */
    private void showSelectFields() {
        // 编辑表单
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_FIELDSELECT);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        // A null form reference gives an empty number, and the blank check below then stops the
        // selector from opening.
        DynamicObject form = (DynamicObject) this.getModel().getValue(KEY_FORM, rowIndex);
        String formNumber = form == null ? "" : form.getString(KEY_NUMBER);
        String fields = (String) this.getModel().getValue(KEY_FIELDS_INNER, rowIndex);
        // 表单编号不存在，下面该选表单字段、操作，列表字段，列表功能按钮时，控制不让其打开，否则可能报错
        if (StringUtils.isBlank(formNumber)) {
            return;
        }
        showParameter.getCustomParams().put(FORM_NUMBER, formNumber);
        showParameter.getCustomParams().put(VALUE, fields);

        CloseCallBack closeCallBack = new CloseCallBack(this, KEY_FIELDS);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /**
     * 显示列表服务实体选择界面
     */
    private void showSelectListFields() {
        // 编辑表单
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_LISTFIELDSELECT);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        // Same guard as showSelectFields, but the selector is seeded with the list-field JSON and
        // its result goes to the list-field columns.
        DynamicObject form = (DynamicObject) this.getModel().getValue(KEY_FORM, rowIndex);
        String formNumber = form == null ? "" : form.getString(KEY_NUMBER);
        String fields = (String) this.getModel().getValue(KEY_LISTFIELDS_INNER, rowIndex);
        // 表单编号不存在，下面该选表单字段、操作，列表字段，列表功能按钮时，控制不让其打开，否则可能报错
        if (StringUtils.isBlank(formNumber)) {
            return;
        }
        showParameter.getCustomParams().put(FORM_NUMBER, formNumber);
        showParameter.getCustomParams().put(VALUE, fields);

        CloseCallBack closeCallBack = new CloseCallBack(this, KEY_LISTFIELDS);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /**
     * 显示列表功能按钮
     */
    private void showSelectListCtls() {
        // 编辑表单
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_LISTCTLSELECT);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        // The list-control selector also keys on the form number and is seeded with the
        // list-control JSON of the current row.
        DynamicObject form = (DynamicObject) this.getModel().getValue(KEY_FORM, rowIndex);
        String formNumber = form == null ? "" : form.getString(KEY_NUMBER);
        String ctls = (String) this.getModel().getValue(KEY_LISTCTLS_INNER, rowIndex);
        // 表单编号不存在，下面该选表单字段、操作，列表字段，列表功能按钮时，控制不让其打开，否则可能报错
        if (StringUtils.isBlank(formNumber)) {
            return;
        }
        showParameter.getCustomParams().put(FORM_NUMBER, formNumber);
        showParameter.getCustomParams().put(VALUE, ctls);

        CloseCallBack closeCallBack = new CloseCallBack(this, KEY_LISTCTLS);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /**
     * 选择的控件处理
     *
     * @param closedCallBackEvent
     */
    private void afterSelectControls(ClosedCallBackEvent closedCallBackEvent) {
        @SuppressWarnings("unchecked")
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        if (returnData != null) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> controls = (List<Map<String, Object>>) returnData.get(FIELDS);
            StringBuilder controlStr = new StringBuilder();
            String controlStrInner = "";
            // If the selector returns no FIELDS list, both columns are set to empty strings, which
            // clears the row's control selection.
            if (controls != null) {
                List<ControlBlackListInfo> controlInfos = new ArrayList<>(controls.size());
                // 表单ID
                String formId = (String) returnData.get(FORM_ID);
                for (int i = 0; i < controls.size(); i++) {
                    Map<String, Object> control = controls.get(i);
                    String name = (String) control.get("text");
                    String id = (String) control.get("id");
                    String parentId = (String) control.get("parentid");
                    ControlBlackListInfo controlInfo = new ControlBlackListInfo(id, name, id, parentId);
                    controlInfo.setDisable(true);
                    // 设置表单id
                    controlInfo.setFormId(formId);
                    controlInfos.add(controlInfo);
                    // The first name goes in without a separator so the result reads, for example,
                    // "A,B,C" for three names, with no leading comma.
                    if (i == 0) {
                        controlStr.append(name);
                        continue;
                    }
                    controlStr.append(',').append(name);
                }
                // The inner column stores the converted ControlBlackListInfo objects, not the raw
                // maps returned by the selector.
                controlStrInner = SerializationUtils.toJsonString(controlInfos);
            }
            // The display column is written before the inner one. propertyChanged reacts only to
            // the inner key and reads the display text from the model, so the reverse order would
            // save the old display text.
            int index = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
            this.getModel().setValue(KEY_CONTROLS, controlStr.toString(), index);
            this.getModel().setValue(KEY_CONTROLS_INNER, controlStrInner, index);
        }
    }

    /**
     * 选择的操作处理
     *
     * @param closedCallBackEvent
     */
    private void afterSelectOperates(ClosedCallBackEvent closedCallBackEvent) {
        @SuppressWarnings("unchecked")
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        if (returnData != null) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> operations = (List<Map<String, Object>>) returnData.get("Operations");
            StringBuilder operationStr = new StringBuilder();
            String operationStrInner = "";
            if (operations != null) {
                for (int i = 0; i < operations.size(); i++) {
                    Map<String, Object> op = operations.get(i);
                    String name = (String) op.get("OpName");
                    if (i == 0) {
                        operationStr.append(name);
                        continue;
                    }
                    operationStr.append(',').append(name);
                }
                // Unlike the control handler, the raw maps are serialized as returned, without
                // conversion. KEY_OPERATES_INNER is not among the keys that propertyChanged
                // watches.
                operationStrInner = SerializationUtils.toJsonString(operations);
            }
            int index = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
            this.getModel().setValue(KEY_OPERATES, operationStr.toString(), index);
            this.getModel().setValue(KEY_OPERATES_INNER, operationStrInner, index);
        }
    }

    /**
     * 选择的字段处理
     *
     * @param closedCallBackEvent
     */
    private void afterSelectFields(ClosedCallBackEvent closedCallBackEvent) {
        @SuppressWarnings("unchecked")
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        if (returnData != null) {
            @SuppressWarnings("unchecked")
            List<FieldBlackListInfo> fields = (List<FieldBlackListInfo>) returnData.get(FIELDS);
            StringBuilder fieldStr = new StringBuilder();
            String fieldStrInner = "";
            if (fields != null) {
                for (int i = 0; i < fields.size(); i++) {
                    FieldBlackListInfo field = fields.get(i);
                    String name = field.getName();
                    if (i == 0) {
                        fieldStr.append(name);
                        continue;
                    }
                    fieldStr.append(',').append(name);
                }
                fieldStrInner = SerializationUtils.toJsonString(fields);
            }
            // As in afterSelectControls, the display text is set first so propertyChanged,
            // triggered by the inner column, reads the new value.
            int index = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
            this.getModel().setValue(KEY_FIELDS, fieldStr.toString(), index);
            this.getModel().setValue(KEY_FIELDS_INNER, fieldStrInner, index);
        }
    }

    /**
     * Handles the list-field selector's result. It works like afterSelectFields, but both values
     * go to the list-field pair of columns of the current row.
     */
    private void afterSelectListFields(ClosedCallBackEvent closedCallBackEvent) {
        @SuppressWarnings("unchecked")
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        if (returnData != null) {
            @SuppressWarnings("unchecked")
            List<FieldBlackListInfo> fields = (List<FieldBlackListInfo>) returnData.get(FIELDS);
            StringBuilder fieldStr = new StringBuilder();
            String fieldStrInner = "";
            if (fields != null) {
                for (int i = 0; i < fields.size(); i++) {
                    FieldBlackListInfo field = fields.get(i);
                    String name = field.getName();
                    if (i == 0) {
                        fieldStr.append(name);
                        continue;
                    }
                    fieldStr.append(',').append(name);
                }
                fieldStrInner = SerializationUtils.toJsonString(fields);
            }
            int index = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
            this.getModel().setValue(KEY_LISTFIELDS, fieldStr.toString(), index);
            this.getModel().setValue(KEY_LISTFIELDS_INNER, fieldStrInner, index);
        }
    }

    /**
     * 选择列表功能按钮后的处理
     *
     * @param closedCallBackEvent
     */
    private void afterSelectListCtls(ClosedCallBackEvent closedCallBackEvent) {
        @SuppressWarnings("unchecked")
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        if (returnData != null) {
            @SuppressWarnings("unchecked")
            List<FieldBlackListInfo> fields = (List<FieldBlackListInfo>) returnData.get(FIELDS);
            StringBuilder fieldStr = new StringBuilder();
            String fieldStrInner = "";
            if (fields != null) {
                for (int i = 0; i < fields.size(); i++) {
                    FieldBlackListInfo field = fields.get(i);
                    String name = field.getName();
                    if (i == 0) {
                        fieldStr.append(name);
                        continue;
                    }
                    fieldStr.append(',').append(name);
                }
                fieldStrInner = SerializationUtils.toJsonString(fields);
            }
            int index = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
            this.getModel().setValue(KEY_LISTCTLS, fieldStr.toString(), index);
            this.getModel().setValue(KEY_LISTCTLS_INNER, fieldStrInner, index);
        }
    }

    /**
     * Finds the cached entry for the grid's current row. It shows a tip and returns null when the
     * grid is empty, there is no current row or nothing is selected in the grid. It also returns
     * null when no cached entry has the row's form id.
     */
    private FormBlackListInfo getSelectBlackList() {
        int rowCount = this.getModel().getEntryRowCount(KEY_ENTRYENTITY);
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        EntryGrid grid = (EntryGrid) this.getView().getControl(KEY_ENTRYENTITY);
        int[] selRows = grid.getSelectRows();
        if (rowCount == 0 || rowIndex < 0 || selRows == null || selRows.length < 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一条记录", "FormBlackListPlugin_3", "bos-productmodel-resource", new Object[0]));
            return null;
        }
        // The match is made on the form id, so it succeeds only if the row's form id is also in
        // the full cached list.
        String fid = (String) this.getModel().getValue(KEY_FORMID, rowIndex);
        List<FormBlackListInfo> allBlackLists = getBlackListCache();
        FormBlackListInfo blackList = null;
        for (FormBlackListInfo form : allBlackLists) {
            if (fid.equals(form.getFormId())) {
                blackList = form;
                break;
            }
        }
        return blackList;
    }

    /**
     * 搜索
     *
     * @param searchText
     */
    private void doSearch(String searchText) {
        // 获取列表数据
        List<FormBlackListInfo> allBlackLists = getBlackListCache();
        List<FormBlackListInfo> blackLists = new ArrayList<>();
        // 搜索处理
        if (StringUtils.isBlank(searchText)) {
            blackLists.addAll(allBlackLists);
        } else {
            for (FormBlackListInfo form : allBlackLists) {
                if ((StringUtils.isNotBlank(form.getFormName()) && form.getFormName().indexOf(searchText) >= 0) || (StringUtils.isNotBlank(form.getFormId()) && form.getFormId().indexOf(searchText) >= 0)) {
                    blackLists.add(form);
                }
            }
        }
        // The grid is rebuilt from the filtered list, so after a search the grid rows are a subset
        // of the cache, and saveAllForms sees only those rows.
        this.refreshEntryGrid(blackLists);
    }

    /**
     * 刷新表单列表模型数据
     *
     * @param formBlackLists
     */
    private void refreshEntryGrid(List<FormBlackListInfo> formBlackLists) {
        // All existing rows are removed first, so the grid always mirrors the list exactly. An
        // empty list leaves an empty grid.
        this.getModel().deleteEntryData(KEY_ENTRYENTITY);
        if (!formBlackLists.isEmpty()) {
            FormBlackListInfo form;
            // The batch fill runs between beginInit and endInit. This keeps the many setValue
            // calls in renderRow from reaching propertyChanged and writing every row to the
            // database.
            this.getModel().beginInit();
            this.getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, formBlackLists.size());
            for (int index = 0; index < formBlackLists.size(); index++) {
                form = formBlackLists.get(index);
                renderRow(form, index);
            }
            this.getModel().endInit();
        }
        // updateView is called even when the list is empty, so a search with no hits still clears
        // the grid on the client.
        this.getView().updateView(KEY_ENTRYENTITY);
    }

    /**
     * 设置模型行值设置
     *
     * @param form
     * @param rowIndex
     */
    private void renderRow(FormBlackListInfo form, int rowIndex) {
        // The form and appid columns receive a plain number and id here. propertyChanged and
        // saveAllForms, however, read those same columns back as DynamicObject references.
        this.getModel().setValue(KEY_FORM, form.getFormNumber(), rowIndex);
        this.getModel().setValue(KEY_FORMID, form.getFormId(), rowIndex);
        this.getModel().setValue(KEY_FORMNUMBER, form.getFormNumber(), rowIndex);
        this.getModel().setValue(KEY_FORMNAME, form.getFormName(), rowIndex);
        this.getModel().setValue(KEY_APPID, form.getAppId(), rowIndex);
        this.getModel().setValue(KEY_CONTROLS, form.getControlDisplay(), rowIndex);
        this.getModel().setValue(KEY_CONTROLS_INNER, form.getControlInner(), rowIndex);
        this.getModel().setValue(KEY_FIELDS, form.getFieldDisplay(), rowIndex);
        this.getModel().setValue(KEY_FIELDS_INNER, form.getFieldInner(), rowIndex);
        this.getModel().setValue(KEY_LISTFIELDS, form.getListFieldDisplay(), rowIndex);
        this.getModel().setValue(KEY_LISTFIELDS_INNER, form.getListFieldInner(), rowIndex);
        this.getModel().setValue(KEY_LISTCTLS, form.getListCtlDisplay(), rowIndex);
        this.getModel().setValue(KEY_LISTCTLS_INNER, form.getListCtlInner(), rowIndex);
        // Disable is written at the end of the row with the other values. During the init bracket
        // this does not trigger a save.
        this.getModel().setValue(KEY_DISABLE, form.isDisable(), rowIndex);
        this.getModel().setValue(KEY_ID, form.getId(), rowIndex);
    }

    /**
     * 表单配置是否存在
     *
     * @param formId
     * @return
     */
    protected boolean existScheme(String formId) {
        // Returns true only when a cached entry has exactly this form id. A null or empty cache
        // gives false, and formId itself must not be null.
        List<FormBlackListInfo> allBlackLists = getBlackListCache();
        if (allBlackLists == null || allBlackLists.isEmpty()) {
            return false;
        }
        for (FormBlackListInfo blackList : allBlackLists) {
            if (formId.equals(blackList.getFormId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 缓存黑名单
     *
     * @param blackLists
     */
    private void putBlackListCache(List<FormBlackListInfo> blackLists) {
        // The JSON string and the field are updated together, so later reads get the same list
        // from either source. The field keeps the very list instance passed in.
        String blackListsJsonString = SerializationUtils.toJsonString(blackLists);
        this.getPageCache().put(CACHEID_BLACKLIST, blackListsJsonString);
        blackListInfos = blackLists;
    }

    /**
     * 获取黑名单缓存
     *
     * @return
     */
    private List<FormBlackListInfo> getBlackListCache() {
        // Lookup order is the field, then the page-cache JSON, then a fresh load from metadata.
        // Only the first and last return an existing or new list without deserializing.
        if (blackListInfos != null) {
            return blackListInfos;
        }
        String blackListJsonString = this.getPageCache().get(CACHEID_BLACKLIST);
        if (StringUtils.isBlank(blackListJsonString)) {
            blackListInfos = loadAllFormBlackList();
        } else {
            // The deserialized list becomes the new field value, so later edits in propertyChanged
            // mutate this instance.
            blackListInfos = SerializationUtils.fromJsonStringToList(blackListJsonString, FormBlackListInfo.class);
        }
        return blackListInfos;
    }

    /**
     * 加载所有黑名单
     *
     * @return
     */
    private List<FormBlackListInfo> loadAllFormBlackList() {
        // Without an appid parameter, the query covers forms of every app. With one, a third
        // filter on bizappid narrows it to that app.
        String appId = (String) this.getView().getFormShowParameter().getCustomParam(KEY_APPID);
        QFilter[] filters = null;
        if (StringUtils.isBlank(appId)) {
            filters = new QFilter[2];
            // Both branches keep only meta type "0" and drop any PrintModel form.
            filters[0] = new QFilter("type", "=", "0");
            filters[1] = new QFilter("modeltype", "!=", "PrintModel");
        } else {
            filters = new QFilter[3];
            filters[0] = new QFilter("type", "=", "0");
            filters[1] = new QFilter("bizappid", "=", appId);
            filters[2] = new QFilter("modeltype", "!=", "PrintModel");
        }
        String modelType = (String) this.getView().getFormShowParameter().getCustomParam(KEY_PRODUCTMODEL);
        // 查询所有的应用数据，不查询打印模板类型的页面
        Map<Object, DynamicObject> bizObjMap = BusinessDataServiceHelper.loadFromCache("bos_formmeta",
                "id," + KEY_NUMBER + ",bizappid,name", filters);
        // 取已保存的黑名单数据
        Map<String, FormBlackListInfo> formInfos = FormBlackListSaveHelper.getFormBlackList(modelType, appId, bizObjMap);
        if (bizObjMap != null) {
            List<FormBlackListInfo> allForms = new ArrayList<>(10);
            DynamicObject obj;
            FormBlackListInfo formInfo;
            String formId;
            // 是否需要修复数据
            boolean isNeedRepairData = false;
            for (Map.Entry<Object, DynamicObject> entry : bizObjMap.entrySet()) {
                obj = entry.getValue();
                // The map key is the form id, cast to String so it can look up the saved map.
                formId = (String) entry.getKey();
                formInfo = formInfos.get(formId);
                if (formInfo != null) {
                    // A saved entry with an empty form number is filled from the metadata in
                    // memory only, and the warning below is raised. A null number does not count
                    // as empty here.
                    if ("".equals(formInfo.getFormNumber())) {
                        formInfo.setFormNumber(obj.getString(KEY_NUMBER));
                        formInfo.setFormName(obj.getString("name"));
                        isNeedRepairData = true;
                    }
                    allForms.add(formInfo);
                    continue;
                }
                // 新增的页面当默认数据添加
                String formNum = obj.getString(KEY_NUMBER);
                String formName = obj.getString("name");
                // 生成ID
                long id = DB.genGlobalLongId();
                FormBlackListInfo info = new FormBlackListInfo(id, appId, formId, formName, formNum);
                // 默认启用
                info.setDisable(false);
                // 设置页面类型
                info.setModelType(ProductModeTypeUtil.getType(modelType).getValue());
                allForms.add(info);
            }
            if (isNeedRepairData) {
                this.getView().showTipNotification(ResManager.loadKDString("请注意：当前应用存在黑名单脏数据，导出文件时会报错，请前往 bos_clearblacklistcache 页面点击修复脏数据。", "FormBlackListPlugin_4", "bos-productmodel-resource", new Object[0]));
            }
            return allForms;
        } else {
            // With no metadata map, an empty list is returned, and the grid then renders empty.
            return new ArrayList<>(10);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only disable and four inner columns trigger a save. Display and operation columns change
        // without one, but their current values are read when a watched column changes.
        String changedPropertyName = e.getProperty().getName();
        if (KEY_DISABLE.equals(changedPropertyName) || KEY_CONTROLS_INNER.equals(changedPropertyName) || KEY_FIELDS_INNER.equals(changedPropertyName) || KEY_LISTFIELDS_INNER.equals(changedPropertyName) || KEY_LISTCTLS_INNER.equals(changedPropertyName)) {
            // This returns the cached instance for the current row when one exists, so the setters
            // below update the cached list in place.
            FormBlackListInfo info = this.getSelectBlackList();
            int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
            // 获取控件的值
            String controlStrInner = (String) this.getModel().getValue(KEY_CONTROLS_INNER, rowIndex);
            String controlStr = (String) this.getModel().getValue(KEY_CONTROLS, rowIndex);
            // 获取字段的值
            String fieldStrInner = (String) this.getModel().getValue(KEY_FIELDS_INNER, rowIndex);
            String fieldStr = (String) this.getModel().getValue(KEY_FIELDS, rowIndex);
            // 获取列表字段的值
            String listFieldStrInner = (String) this.getModel().getValue(KEY_LISTFIELDS_INNER, rowIndex);
            String listFieldStr = (String) this.getModel().getValue(KEY_LISTFIELDS, rowIndex);
            // 获取列表功能按钮的值
            String listCtlStr = (String) this.getModel().getValue(KEY_LISTCTLS, rowIndex);
            String listCtlStrInner = (String) this.getModel().getValue(KEY_LISTCTLS_INNER, rowIndex);
            // 黑名单启用/禁用情况
            Boolean disable = (Boolean) this.getModel().getValue(KEY_DISABLE, rowIndex);
            // No cached match (or no selected row) leads to a new entry built from the row's own
            // columns with a fresh id. This new entry is saved but not added to the cached list.
            if (info == null) {
                DynamicObject app = (DynamicObject) this.getModel().getValue(KEY_APPID, rowIndex);
                // The app and form columns are read here as references, so the id comes from the
                // app's primary key and the name from the form object.
                String appId = (app == null ? "" : app.getPkValue().toString());
                String formId = (String) this.getModel().getValue(KEY_FORMID, rowIndex);
                String formNumber = (String) this.getModel().getValue(KEY_FORMNUMBER, rowIndex);
                DynamicObject form = (DynamicObject) this.getModel().getValue(KEY_FORM, rowIndex);
                String formName = (form == null ? "" : form.getString("name"));
                // 生成ID
                long id = DB.genGlobalLongId();
                info = new FormBlackListInfo(id, appId, formId, formName, formNumber);
            }
            // 设置值
            info.setControlDisplay(controlStr);
            info.setControlInner(controlStrInner);
            info.setFieldDisplay(fieldStr);
            info.setFieldInner(fieldStrInner);
            info.setListFieldDisplay(listFieldStr);
            info.setListFieldInner(listFieldStrInner);
            info.setListCtlDisplay(listCtlStr);
            info.setListCtlInner(listCtlStrInner);
            info.setDisable(disable);
            String modelType = (String) this.getView().getFormShowParameter().getCustomParam(KEY_PRODUCTMODEL);
            // Each watched change writes this one row to the database at once, independent of the
            // save button.
            FormBlackListSaveHelper.updateToDB(modelType, info);
            // 刷新页面缓存，之后的请求按新值重建表格
            putBlackListCache(getBlackListCache());
        }
    }

    /**
     * 保存所有的修改
     */
    private void saveAllForms() {
        // Only rows currently in the grid are saved. After a search, forms filtered out of view
        // are left out of this batch.
        DynamicObjectCollection entryRows = this.getView().getModel().getEntryEntity(KEY_ENTRYENTITY);
        if (entryRows == null || entryRows.isEmpty()) {
            // 不保存黑名单数据
            return;
        }
        // Entries are keyed by form id, so if two rows share one id, the later row replaces the
        // earlier one.
        Map<String, FormBlackListInfo> infos = new HashMap<>(entryRows.size());

        for (DynamicObject row : entryRows) {
            DynamicObject app = row.getDynamicObject(KEY_APPID);
            // A row whose app reference is empty is saved with an empty app id, not skipped.
            String appId = app == null ? "" : app.getPkValue().toString();
            DynamicObject form = row.getDynamicObject(KEY_FORM);
            String name = form == null ? "" : form.getString("name");
            String formId = row.getString(KEY_FORMID);
            String number = row.getString(KEY_FORMNUMBER);
            boolean disable = row.getBoolean(KEY_DISABLE);

            String controlStr = row.getString(KEY_CONTROLS);
            String controlStrInner = row.getString(KEY_CONTROLS_INNER);
            String fieldStr = row.getString(KEY_FIELDS);
            String fieldStrInner = row.getString(KEY_FIELDS_INNER);
            String listFieldStr = row.getString(KEY_LISTFIELDS);
            String listFieldStrInner = row.getString(KEY_LISTFIELDS_INNER);
            String listCtlStr = row.getString(KEY_LISTCTLS);
            String listCtlStrInner = row.getString(KEY_LISTCTLS_INNER);
            // 生成ID
            long id = DB.genGlobalLongId();
            FormBlackListInfo info = new FormBlackListInfo(id, appId, formId, name, number);
            info.setDisable(disable);
            info.setControlDisplay(controlStr);
            info.setControlInner(controlStrInner);
            info.setFieldDisplay(fieldStr);
            info.setFieldInner(fieldStrInner);
            info.setListFieldDisplay(listFieldStr);
            info.setListFieldInner(listFieldStrInner);
            info.setListCtlDisplay(listCtlStr);
            info.setListCtlInner(listCtlStrInner);
            infos.put(formId, info);
        }
        String modelType = (String) this.getView().getFormShowParameter().getCustomParam(KEY_PRODUCTMODEL);
        // All rows are handed over in one call, tagged with the page's product-model type.
        FormBlackListSaveHelper.updateToDBBatch(modelType, infos);
    }

    /**
     * 是否有实体
     *
     * @return
     */
    private boolean hasEntity() {
        // True only when the current row has a form number and MetadataDao finds an
        // entity-category metadata id for that number. A blank number or a missing entity gives
        // false.
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        DynamicObject form = (DynamicObject) this.getModel().getValue(KEY_FORM, rowIndex);
        String formNumber = form == null ? "" : form.getString(KEY_NUMBER);
        if (StringUtils.isBlank(formNumber)) {
            return false;
        }
        String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Entity);
        if (StringUtils.isBlank(formId)) {
            return false;
        }
        return true;
    }
}
