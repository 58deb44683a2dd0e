/*
 * Stand-in for the host platform's extension plug-in proxy: instead of loading extensions from
 * deployed apps, it runs the default plug-in and then the plug-ins registered in this process for
 * the extension point's name.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class PluginProxy<T> {

    private static final Map<String, List<Object>> REGISTERED = new ConcurrentHashMap<>();

    private final T defaultPlugin;
    private final String name;

    private PluginProxy(T defaultPlugin, String name) {
        this.defaultPlugin = defaultPlugin;
        this.name = name;
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String name, Object filter) {
        return new PluginProxy<>(defaultPlugin, name);
    }

    /** Registers an extension plug-in for a name. */
    public static void register(String name, Object plugin) {
        REGISTERED.computeIfAbsent(name, n -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    /** Calls the default plug-in, then the registered ones in order. */
    @SuppressWarnings("unchecked")
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        results.add(call.apply(defaultPlugin));
        for (Object plugin : REGISTERED.getOrDefault(name, new ArrayList<>())) {
            results.add(call.apply((T) plugin));
        }
        return results;
    }
}
