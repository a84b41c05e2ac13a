// 金蝶平台替身（stubs/）：打开的页面：按布局建模型与插件，接收用户动作（每个动作是一次新请求，插件新建），记录提示、下载与弹出的表单
package kd.bos.form;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.operate.Donothing;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final FormShowParameter param;
    private final FormView parent;
    private final Map<String, String> controlKinds;
    private final Map<String, String> operations;
    private final DataModel model;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<FormShowParameter, FormView> shownViews = new IdentityHashMap<>();
    private AbstractFormPlugin plugin;

    private FormView(FormShowParameter param, FormView parent, Map<String, Object> layout) {
        this.param = param;
        this.parent = parent;
        this.controlKinds = section(layout, "controls");
        this.operations = section(layout, "operations");
        this.model = new DataModel(section(layout, "fields"), (String) layout.get("entry"),
                section(layout, "entryfields"), e -> {
                    if (plugin != null) {
                        plugin.propertyChanged(e);
                    }
                });
    }

    public static FormView open(FormShowParameter param, FormView parent) {
        String path = "/views/" + param.getFormId() + ".json";
        Map<String, Object> layout;
        try (InputStream in = FormView.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new KDException(BosErrorCode.bOS, "no layout " + path);
            }
            layout = readLayout(in);
        } catch (java.io.IOException e) {
            throw new KDException(BosErrorCode.bOS, "cannot read layout " + path, e);
        }
        FormView view = new FormView(param, parent, layout);
        String pluginName = (String) layout.get("plugin");
        if (pluginName != null) {
            view.createPlugin(pluginName);
            view.plugin.afterCreateNewData(new EventObject(view));
        }
        return view;
    }

    private void createPlugin(String pluginName) {
        try {
            plugin = (AbstractFormPlugin) Class.forName(pluginName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException(BosErrorCode.bOS, "cannot create plugin " + pluginName, e);
        }
        plugin.setView(this);
        plugin.initialize();
    }

    /** 新请求：插件实例不跨请求保留，重新创建并注册监听，页面状态只在模型与页面缓存中 */
    private void newRequest() {
        if (plugin == null) {
            return;
        }
        for (Control c : controls.values()) {
            c.getClickListeners().clear();
            c.getItemClickListeners().clear();
            if (c instanceof Search) {
                ((Search) c).getEnterListeners().clear();
            }
        }
        createPlugin(plugin.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readLayout(InputStream in) throws java.io.IOException {
        return MAPPER.readValue(in, Map.class);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> section(Map<String, Object> layout, String name) {
        Object s = layout.get(name);
        return s == null ? Collections.<String, String>emptyMap() : (Map<String, String>) s;
    }

    public FormShowParameter getFormShowParameter() {
        return param;
    }

    public FormView getParentView() {
        return parent;
    }

    public DataModel getModel() {
        return model;
    }

    public PageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            String kind = controlKinds.get(key);
            if ("entrygrid".equals(kind)) {
                c = new EntryGrid(key, this);
            } else if ("search".equals(kind)) {
                c = new Search(key, this);
            } else {
                c = new Control(key, this);
            }
            controls.put(key, c);
        }
        return (T) c;
    }

    /**
     * Unlike the platform, this stub shows nothing to the user. It only appends the message to a
     * list that callers read through getNotifications.
     */
    public void showTipNotification(String msg) {
        notifications.add(msg);
    }

    /**
     * This uses the same list as showTipNotification, so the stub keeps no record that the message
     * was a success notice. The platform displays it to the user as a success message.
     */
    public void showSuccessNotification(String msg) {
        notifications.add(msg);
    }

    /**
     * This only records the address. The platform would instead start a download of that address
     * in the user's client.
     */
    public void download(String url) {
        downloads.add(url);
    }

    public void showForm(FormShowParameter p) {
        shownForms.add(p);
        if (FormView.class.getResource("/views/" + p.getFormId() + ".json") != null) {
            shownViews.put(p, open(p, this));
        }
    }

    public void updateView(String key) {
        // 无渲染器：无需重绘
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<String> getDownloads() {
        return downloads;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public FormView getShownView(FormShowParameter p) {
        return shownViews.get(p);
    }

    // ---- 用户动作 ----

    public void selectRows(int... rows) {
        String entry = gridKey();
        int count = model.getEntryRowCount(entry);
        for (int row : rows) {
            if (row < 0 || row >= count) {
                throw new KDException(BosErrorCode.bOS, "entry row out of range: " + row);
            }
        }
        EntryGrid grid = getControl(entry);
        grid.selectRows(rows);
        model.setEntryCurrentRowIndex(entry, rows.length > 0 ? rows[0] : -1);
    }

    public void editCell(String key, int row, Object value) {
        newRequest();
        model.setEntryCurrentRowIndex(gridKey(), row);
        model.setValue(key, value, row);
    }

    private String gridKey() {
        for (Map.Entry<String, String> c : controlKinds.entrySet()) {
            if ("entrygrid".equals(c.getValue())) {
                return c.getKey();
            }
        }
        throw new KDException(BosErrorCode.bOS, "no entry grid on " + param.getFormId());
    }

    public void click(String controlKey) {
        newRequest();
        Control c = getControl(controlKey);
        for (AbstractFormPlugin l : new ArrayList<>(c.getClickListeners())) {
            l.click(new EventObject(c));
        }
    }

    public void itemClick(String controlKey, String itemKey) {
        newRequest();
        Control c = getControl(controlKey);
        for (AbstractFormPlugin l : new ArrayList<>(c.getItemClickListeners())) {
            l.itemClick(new ItemClickEvent(c, itemKey));
        }
    }

    public void search(String searchKey, String text) {
        newRequest();
        Search s = getControl(searchKey);
        for (SearchEnterListener l : new ArrayList<>(s.getEnterListeners())) {
            l.search(new SearchEnterEvent(s, text));
        }
    }

    public void invokeOperation(String opKey) {
        newRequest();
        if (!"donothing".equals(operations.get(opKey))) {
            throw new KDException(BosErrorCode.bOS, "no operation " + opKey + " on " + param.getFormId());
        }
        if (plugin != null) {
            plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new Donothing(opKey)));
        }
    }

    public void closeShownForm(Object returnData) {
        newRequest();
        if (shownForms.isEmpty()) {
            throw new KDException(BosErrorCode.bOS, "no form shown");
        }
        CloseCallBack callBack = shownForms.get(shownForms.size() - 1).getCloseCallBack();
        // 回调交给本次请求新建的插件实例
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin && plugin != null) {
            plugin.closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    public void close() {
        newRequest();
        if (plugin != null) {
            plugin.beforeClosed(new BeforeClosedEvent(this));
        }
    }
}
