// 金蝶平台替身（stubs/）：通过 JDBC 访问 PostgreSQL，参与本线程事务
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.tx.TX;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DB {
    private interface Work<T> {
        T run(Connection c) throws Exception;
    }

    public static Connection newConnection() throws SQLException {
        return DriverManager.getConnection(
                System.getProperty("kd.db.url", "jdbc:postgresql://localhost:5432/productmodel"),
                System.getProperty("kd.db.user", "postgres"),
                System.getProperty("kd.db.password", "postgres"));
    }

    private static <T> T run(String sql, Work<T> work) {
        Connection txConn = TX.currentConnection();
        try {
            if (txConn != null) {
                return work.run(txConn);
            }
            try (Connection c = newConnection()) {
                return work.run(c);
            }
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage() + " [" + sql + "]");
        }
    }

    private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }

    public static <T> T query(DBRoute r, String sql, ResultSetHandler<T> h) {
        return query(r, sql, null, h);
    }

    public static <T> T query(DBRoute r, String sql, Object[] params, ResultSetHandler<T> h) {
        return run(sql, c -> {
            try (PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
                return h.handle(rs);
            }
        });
    }

    public static <T> T query(DBRoute r, SqlBuilder sb, ResultSetHandler<T> h) {
        return query(r, sb.getSql(), sb.getParams().toArray(), h);
    }

    public static int execute(DBRoute r, String sql) {
        return execute(r, sql, null);
    }

    public static int execute(DBRoute r, String sql, Object[] params) {
        return run(sql, c -> {
            try (PreparedStatement ps = prepare(c, sql, params)) {
                return ps.executeUpdate();
            }
        });
    }

    public static long genGlobalLongId() {
        return query(DBRoute.meta, "select nextval('t_global_id_seq')", rs -> {
            rs.next();
            return rs.getLong(1);
        });
    }
}
