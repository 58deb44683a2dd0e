/*
 * Stand-in for the host platform's instance information: this module runs as app "bos".
 */
package kd.bos.instance;

public class Instance {

    public static String getAppName() {
        return System.getProperty("appName", "bos");
    }
}
