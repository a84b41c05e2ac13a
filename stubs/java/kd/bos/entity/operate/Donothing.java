// 金蝶平台替身（stubs/）：不做事的表单操作，只带操作标识
package kd.bos.entity.operate;

public class Donothing {
    private final String operateKey;

    public Donothing(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
