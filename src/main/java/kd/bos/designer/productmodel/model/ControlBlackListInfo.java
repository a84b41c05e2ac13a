/*
 * Holds one control picked as not accessible in a form: its ID, name, key, parent ID, disabled
 * flag and owning form. Unlike the row classes it has no table mapping, and it is filled through
 * the constructor or the setters.
 */
package kd.bos.designer.productmodel.model;

/**
 * 表单中不可访问的控件（控件选择界面的返回值）
 */
public class ControlBlackListInfo {

    private String id;
    private String name;
    private String key;
    private String parentId;
    private boolean disable;
    private String formId;

    public ControlBlackListInfo() {
    }

    /**
     * Sets only identity and position. disable stays false and formId stays null until set.
     */
    public ControlBlackListInfo(String id, String name, String key, String parentId) {
        this.id = id;
        this.name = name;
        this.key = key;
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
