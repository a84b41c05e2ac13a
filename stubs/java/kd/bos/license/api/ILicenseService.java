// 金蝶平台替身（stubs/）：许可服务接口
package kd.bos.license.api;

public interface ILicenseService {
    int getModeType();
}
