// 金蝶平台替身（stubs/）：应用元数据（编码、所属云、菜单）
package kd.bos.metadata.devportal;

import java.util.List;

import kd.bos.entity.devportal.AppMenuElement;

public class AppMetadata {
    private final String id;
    private final String number;
    private final String bizCloudID;
    private final List<AppMenuElement> appMenus;

    AppMetadata(String id, String number, String bizCloudID, List<AppMenuElement> appMenus) {
        this.id = id;
        this.number = number;
        this.bizCloudID = bizCloudID;
        this.appMenus = appMenus;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getBizCloudID() {
        return bizCloudID;
    }

    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }
}
