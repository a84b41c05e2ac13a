/*
 * Bean for one feature chosen as unavailable in an app, identified by its number and shown by its
 * name. It has no table mapping and does no checks.
 */
package kd.bos.designer.productmodel.model;

/**
 * 应用中不可用的特性（特性选择界面的返回值）
 */
public class FeatureBlackListInfo {

    private String featureNumber;
    private String featureName;

    public FeatureBlackListInfo() {
    }

    public String getFeatureNumber() {
        return featureNumber;
    }

    public void setFeatureNumber(String featureNumber) {
        this.featureNumber = featureNumber;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }
}
