/*
 * Stand-in for the host platform's database route. Every route of a tenant leads to that
 * tenant's one database here.
 */
package kd.bos.db;

public class DBRoute {

    public static final DBRoute base = new DBRoute("sys");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }
}
