/*
 * Maps one app's black-list row to the columns of T_BAS_AppBlackList. AppBlackListSaveHelper uses
 * it for the ORM save and also builds instances from its query results. It holds the cloud, the
 * app's identity, a disabled flag, a display/inner text pair for functions, another for features,
 * and the product-model value. The fields are plain bean properties with no checks.
 */
package kd.bos.designer.productmodel.model;

import kd.bos.dataentity.metadata.Column;
import kd.bos.dataentity.metadata.Table;

/**
 * 应用黑名单：禁用、禁用的菜单（子功能）与特性
 */
@Table("T_BAS_AppBlackList")
public class AppBlackListInfo {

    /**
     * Primary key column; stays 0 when unset.
     */
    @Column("FID")
    private long id;
    @Column("FCLOUDID")
    private String cloudId;
    @Column("FAPPID")
    private String appId;
    @Column("FAPPNAME")
    private String appName;
    @Column("FAPPNUM")
    private String appNum;
    @Column("FDISABLE")
    private boolean disable;
    /**
     * Functions and features are each stored as two text columns, a display value and an inner
     * value. This class does not parse them.
     */
    @Column("FFUNCTIONDISPLAY")
    private String functionDisplay;
    @Column("FFUNCTIONINNER")
    private String functionInner;
    @Column("FFEATUREDISPLAY")
    private String featureDisplay;
    @Column("FFEATUREINNER")
    private String featureInner;
    /**
     * Holds the numeric ProductModelType value. It is 0 until set, and updateToDB overwrites it
     * before a save.
     */
    @Column("FMODELTYPE")
    private int modelType;

    public AppBlackListInfo() {
    }

    /**
     * Leaves the app number, the disabled flag, the function and feature text and the model type
     * at their defaults.
     */
    public AppBlackListInfo(long id, String cloudId, String appId, String appName) {
        this.id = id;
        this.cloudId = cloudId;
        this.appId = appId;
        this.appName = appName;
    }

    /**
     * The feature columns and the model type are not parameters. Set them afterwards, as
     * getAppFromDB does.
     */
    public AppBlackListInfo(long id, String cloudId, String appId, String appName, String appNum, boolean disable, String functionDisplay, String functionInner) {
        this.id = id;
        this.cloudId = cloudId;
        this.appId = appId;
        this.appName = appName;
        this.appNum = appNum;
        this.disable = disable;
        this.functionDisplay = functionDisplay;
        this.functionInner = functionInner;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppNum() {
        return appNum;
    }

    public void setAppNum(String appNum) {
        this.appNum = appNum;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public String getFunctionDisplay() {
        return functionDisplay;
    }

    public void setFunctionDisplay(String functionDisplay) {
        this.functionDisplay = functionDisplay;
    }

    public String getFunctionInner() {
        return functionInner;
    }

    public void setFunctionInner(String functionInner) {
        this.functionInner = functionInner;
    }

    public String getFeatureDisplay() {
        return featureDisplay;
    }

    public void setFeatureDisplay(String featureDisplay) {
        this.featureDisplay = featureDisplay;
    }

    public String getFeatureInner() {
        return featureInner;
    }

    public void setFeatureInner(String featureInner) {
        this.featureInner = featureInner;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }
}
