// 金蝶平台替身（stubs/）：本线程的数据库事务
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class TX {
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle required() {
        TXHandle h = CURRENT.get();
        if (h != null) {
            h.depth++;
            return h;
        }
        try {
            Connection c = DB.newConnection();
            c.setAutoCommit(false);
            h = new TXHandle(c);
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
        CURRENT.set(h);
        return h;
    }

    public static Connection currentConnection() {
        TXHandle h = CURRENT.get();
        return h == null ? null : h.connection;
    }
}
