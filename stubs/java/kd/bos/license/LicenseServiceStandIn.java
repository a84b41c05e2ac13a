// 金蝶平台替身（stubs/）：许可服务，答模式 2（黑名单与云白名单生效的模式）
package kd.bos.license;

import kd.bos.license.api.ILicenseService;

public class LicenseServiceStandIn implements ILicenseService {
    private static volatile int modeType = 2;

    // 仅供测试自己调用
    public static void setModeType(int mode) {
        modeType = mode;
    }

    @Override
    public int getModeType() {
        return modeType;
    }
}
