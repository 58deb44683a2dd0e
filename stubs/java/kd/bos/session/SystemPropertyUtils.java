/*
 * Stand-in for the host platform's per-tenant system settings: JVM system properties named
 * "<tenant>.<key>", else "<key>".
 */
package kd.bos.session;

public class SystemPropertyUtils {

    public static boolean getBoolean(String tenantId, String key) {
        return Boolean.parseBoolean(System.getProperty(tenantId + "." + key, System.getProperty(key)));
    }
}
