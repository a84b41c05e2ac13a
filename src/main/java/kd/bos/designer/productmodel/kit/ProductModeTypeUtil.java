/*
 * Maps a product-model string to a ProductModelType by its numeric value.
 */
package kd.bos.designer.productmodel.kit;

public class ProductModeTypeUtil {

    /**
     * 页面参数中的产品模式转为形态，未知时为标准版
     *
     * @param modelType 产品模式值
     */
    public static ProductModelType getType(String modelType) {
        for (ProductModelType type : ProductModelType.values()) {
            // Compares the enum value as text, so "2" matches enterprise while " 2" or null fall
            // through to Standard.
            if (String.valueOf(type.getValue()).equals(modelType)) {
                return type;
            }
        }
        return ProductModelType.Standard;
    }
}
