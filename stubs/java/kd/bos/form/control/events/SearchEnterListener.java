// 金蝶平台替身（stubs/）：搜索框回车监听接口
package kd.bos.form.control.events;

public interface SearchEnterListener {
    void search(SearchEnterEvent e);
}
