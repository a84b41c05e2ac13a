/*
 * Maps one form's black-list row to T_BAS_FormBlackList: the owning app, the form's ID, name and
 * number, a disabled flag, and the product-model value. Four restriction kinds (form controls,
 * form fields, list fields and list controls) are each stored as a pair of text columns, a display
 * value and an inner value. It is a plain bean with no parsing or checks. The five-argument
 * constructor sets only identity and leaves the flag, the restriction text and the model type to
 * the setters.
 */
package kd.bos.designer.productmodel.model;

import kd.bos.dataentity.metadata.Column;
import kd.bos.dataentity.metadata.Table;

/**
 * 表单黑名单：禁用、不可访问的控件、字段、列表字段与列表控件
 */
@Table("T_BAS_FormBlackList")
public class FormBlackListInfo {

    /**
     * Primary key; 0 until set.
     */
    @Column("FID")
    private long id;
    @Column("FAPPID")
    private String appId;
    @Column("FFORMID")
    private String formId;
    @Column("FFORMNAME")
    private String formName;
    @Column("FFORMNUMBER")
    private String formNumber;
    @Column("FDISABLE")
    private boolean disable;
    /**
     * Each restriction kind uses a display column and an inner column. Nothing here keeps the two
     * in step, so a change to one leaves the other as it was.
     */
    @Column("FCONTROLDISPLAY")
    private String controlDisplay;
    @Column("FCONTROLINNER")
    private String controlInner;
    @Column("FFIELDDISPLAY")
    private String fieldDisplay;
    @Column("FFIELDINNER")
    private String fieldInner;
    /**
     * List fields and list controls use the same display/inner pairing as the form controls and
     * fields above.
     */
    @Column("FLISTFIELDDISPLAY")
    private String listFieldDisplay;
    @Column("FLISTFIELDINNER")
    private String listFieldInner;
    @Column("FLISTCTLDISPLAY")
    private String listCtlDisplay;
    @Column("FLISTCTLINNER")
    private String listCtlInner;
    /**
     * Numeric ProductModelType value, 1 to 3 when taken from the enum, or 0 if never set.
     */
    @Column("FMODELTYPE")
    private int modelType;

    public FormBlackListInfo() {
    }

    /**
     * Leaves disable false, all eight restriction columns null and modelType 0.
     */
    public FormBlackListInfo(long id, String appId, String formId, String formName, String formNumber) {
        this.id = id;
        this.appId = appId;
        this.formId = formId;
        this.formName = formName;
        this.formNumber = formNumber;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public String getControlDisplay() {
        return controlDisplay;
    }

    public void setControlDisplay(String controlDisplay) {
        this.controlDisplay = controlDisplay;
    }

    public String getControlInner() {
        return controlInner;
    }

    public void setControlInner(String controlInner) {
        this.controlInner = controlInner;
    }

    public String getFieldDisplay() {
        return fieldDisplay;
    }

    public void setFieldDisplay(String fieldDisplay) {
        this.fieldDisplay = fieldDisplay;
    }

    public String getFieldInner() {
        return fieldInner;
    }

    public void setFieldInner(String fieldInner) {
        this.fieldInner = fieldInner;
    }

    public String getListFieldDisplay() {
        return listFieldDisplay;
    }

    public void setListFieldDisplay(String listFieldDisplay) {
        this.listFieldDisplay = listFieldDisplay;
    }

    public String getListFieldInner() {
        return listFieldInner;
    }

    public void setListFieldInner(String listFieldInner) {
        this.listFieldInner = listFieldInner;
    }

    public String getListCtlDisplay() {
        return listCtlDisplay;
    }

    public void setListCtlDisplay(String listCtlDisplay) {
        this.listCtlDisplay = listCtlDisplay;
    }

    public String getListCtlInner() {
        return listCtlInner;
    }

    public void setListCtlInner(String listCtlInner) {
        this.listCtlInner = listCtlInner;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }
}
