/*
 * Stand-in for the host platform's database access: each tenant and account has its own H2
 * in-memory database, chosen by the current RequestContext; SQL runs there through JDBC, on
 * the thread's transaction connection when a TX is open.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

/**
 * Every method here that takes a DBRoute ignores it and runs on the database that url() picks from
 * the request context, whereas the platform sends each statement to the database the route names.
 */
public class DB {

    private static final AtomicLong IDS = new AtomicLong(100000L);

    /** The JDBC URL of the current tenant's database. */
    public static String url() {
        RequestContext ctx = RequestContext.get();
        String key = ctx == null || ctx.getTenantId() == null ? "default" : ctx.getTenantId() + "_" + ctx.getAccountId();
        return "jdbc:h2:mem:ct_" + key.replaceAll("[^A-Za-z0-9_]", "_") + ";DB_CLOSE_DELAY=-1";
    }

    public static long genGlobalLongId() {
        return IDS.incrementAndGet();
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genGlobalLongId();
        }
        return ids;
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(sql, params, ps -> {
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSQL(), sql.getParams(), handler);
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        return run(sql, params, PreparedStatement::executeUpdate);
    }

    public static int execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        execute(route, sql.getSQL(), sql.getParams());
        return true;
    }

    public static boolean exitsTable(DBRoute route, String table) {
        return query(route, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_NAME) = ?",
            new Object[] {table.toUpperCase()}, rs -> rs.next() && rs.getInt(1) > 0);
    }

    /** Runs a statement on the current connection. */
    public interface StatementWork<T> {
        T apply(PreparedStatement ps) throws Exception;
    }

    public static <T> T run(String sql, Object[] params, StatementWork<T> work) {
        TXHandle tx = TX.current();
        Connection c = null;
        try {
            c = tx != null ? tx.connection(url()) : java.sql.DriverManager.getConnection(url());
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                for (int i = 0; params != null && i < params.length; i++) {
                    ps.setObject(i + 1, toJdbc(params[i]));
                }
                return work.apply(ps);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + " SQL: " + sql, e);
        } finally {
            if (tx == null && c != null) {
                try {
                    c.close();
                } catch (SQLException ignored) {
                    // closing a finished autocommit connection
                }
            }
        }
    }

    /** The JDBC form of a value the project hands in. */
    public static Object toJdbc(Object v) {
        if (v instanceof SqlParameter) {
            v = ((SqlParameter) v).getValue();
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof java.util.Date && !(v instanceof java.sql.Timestamp)) {
            return new java.sql.Timestamp(((java.util.Date) v).getTime());
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        return v;
    }
}
