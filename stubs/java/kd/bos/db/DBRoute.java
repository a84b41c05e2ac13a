// 金蝶平台替身（stubs/）：数据库路由，替身中只有一个库
package kd.bos.db;

public class DBRoute {
    public static final DBRoute meta = new DBRoute();

    private DBRoute() {
    }
}
