// 金蝶平台替身（stubs/）：事务句柄，最外层 close 时提交
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class TXHandle implements AutoCloseable {
    final Connection connection;
    int depth = 1;

    TXHandle(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void close() {
        if (--depth > 0) {
            return;
        }
        TX.CURRENT.remove();
        try {
            // 出错的语句已使 PostgreSQL 中止该事务，此时提交即回滚
            connection.commit();
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        } finally {
            try {
                connection.close();
            } catch (SQLException ignored) {
                // 关闭失败不影响结果
            }
        }
    }
}
