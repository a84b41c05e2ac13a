/*
 * Maps one cloud's black-list row to T_BAS_CloudBlackList: the cloud's ID, number and name,
 * whether it is disabled, and the product-model value. It is a plain bean, and CloudBlackListMap
 * groups instances by cloud ID.
 */
package kd.bos.designer.productmodel.model;

import kd.bos.dataentity.metadata.Column;
import kd.bos.dataentity.metadata.Table;

/**
 * 云黑名单
 */
@Table("T_BAS_CloudBlackList")
public class CloudBlackListInfo {

    @Column("FID")
    private long id;
    @Column("FCLOUDID")
    private String cloudId;
    @Column("FCLOUDNUM")
    private String cloudNum;
    @Column("FCLOUDNAME")
    private String cloudName;
    @Column("FDISABLE")
    private boolean disable;
    /**
     * Holds the ProductModelType value. The five-argument constructor does not set it, so it stays
     * 0 until setModelType is called.
     */
    @Column("FMODELTYPE")
    private int modelType;

    public CloudBlackListInfo() {
    }

    /**
     * The argument order puts the name before the number, unlike the field order. Both are
     * strings, so swapped arguments still compile.
     */
    public CloudBlackListInfo(long id, String cloudId, String cloudName, String cloudNum, boolean disable) {
        this.id = id;
        this.cloudId = cloudId;
        this.cloudName = cloudName;
        this.cloudNum = cloudNum;
        this.disable = disable;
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

    public String getCloudNum() {
        return cloudNum;
    }

    public void setCloudNum(String cloudNum) {
        this.cloudNum = cloudNum;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }
}
