/*
 * Bean for one inaccessible field, list field or list control: its identifying key, its name and
 * its parent's ID. The same class serves all three kinds, so the kind is known only from where an
 * instance is used.
 */
package kd.bos.designer.productmodel.model;

/**
 * 不可访问的字段、列表字段或列表控件（选择界面的返回值）
 */
public class FieldBlackListInfo {

    private String key;
    private String name;
    private String parentId;

    public FieldBlackListInfo() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
