// 金蝶平台替身（stubs/）：数据库路由
package kd.bos.db;

public class DBRoute {
    public static final DBRoute meta = new DBRoute("meta");

    private final String name;

    private DBRoute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
