// 金蝶平台替身（stubs/）：页面控件，保存点击与菜单点击的监听插件
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Control {
    private final String key;
    private final FormView view;
    private final List<AbstractFormPlugin> clickListeners = new ArrayList<>();
    private final List<AbstractFormPlugin> itemClickListeners = new ArrayList<>();

    public Control(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public FormView getView() {
        return view;
    }

    public void addClickListener(AbstractFormPlugin plugin) {
        clickListeners.add(plugin);
    }

    public void addItemClickListener(AbstractFormPlugin plugin) {
        itemClickListeners.add(plugin);
    }

    public List<AbstractFormPlugin> getClickListeners() {
        return clickListeners;
    }

    public List<AbstractFormPlugin> getItemClickListeners() {
        return itemClickListeners;
    }
}
