/*
 * Stand-in for the host platform's gray-release app group: the stand-in runs one group, named by
 * the system property appGroup, else "defaultGroup".
 */
package kd.bos.entity.gray;

public class AppGroupUtils {

    public static String getCurrentAppGroup() {
        return System.getProperty("appGroup", "defaultGroup");
    }
}
