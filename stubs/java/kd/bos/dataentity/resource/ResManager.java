/*
 * Stand-in for the host platform's resource manager: there are no translated resource bundles
 * here, so the given default text is the text in every language.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
