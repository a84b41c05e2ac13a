/*
 * Fixes the three product-model forms and their numeric values 1, 2 and 3.
 */
package kd.bos.designer.productmodel.kit;

/**
 * 产品模式形态，值保存在黑名单表的 FMODELTYPE 中，并写入导出的资源文件名
 */
public enum ProductModelType {
    Standard(1),
    enterprise(2),
    enjoy(3);

    private int value;

    ProductModelType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
