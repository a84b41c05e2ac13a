// 金蝶平台替身（stubs/）：应用菜单
package kd.bos.entity.devportal;

public class AppMenuElement {
    private final String id;
    private final String name;

    public AppMenuElement(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
