// 金蝶平台替身（stubs/）：搜索框控件，保存回车搜索的监听者
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public Search(String key, FormView view) {
        super(key, view);
    }

    public void addEnterListener(SearchEnterListener l) {
        enterListeners.add(l);
    }

    public List<SearchEnterListener> getEnterListeners() {
        return enterListeners;
    }
}
