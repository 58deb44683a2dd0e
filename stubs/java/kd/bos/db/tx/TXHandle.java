/*
 * Stand-in for the host platform's transaction handle: the JDBC connections opened on this
 * thread while it is current commit when it closes, or roll back after markRollback.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class TXHandle implements AutoCloseable {

    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    /** The connection of this transaction to the given database, opened on first use. */
    public Connection connection(String url) throws SQLException {
        Connection c = connections.get(url);
        if (c == null) {
            c = java.sql.DriverManager.getConnection(url);
            c.setAutoCommit(false);
            connections.put(url, c);
        }
        return c;
    }

    @Override
    public void close() {
        TX.pop(this);
        for (Connection c : connections.values()) {
            try {
                if (rollback) {
                    c.rollback();
                } else {
                    c.commit();
                }
                c.close();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
