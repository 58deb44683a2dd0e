/*
 * Stand-in for the host platform's request cache: values live as long as the request context of
 * the current thread.
 */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class ThreadCache {

    private static final ThreadLocal<Object[]> CACHE = new ThreadLocal<>();

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, CacheLoader<T> loader) {
        Object[] holder = CACHE.get();
        if (holder == null || holder[0] != RequestContext.get()) {
            holder = new Object[] {RequestContext.get(), new HashMap<String, Object>()};
            CACHE.set(holder);
        }
        Map<String, Object> values = (Map<String, Object>) holder[1];
        if (!values.containsKey(key)) {
            values.put(key, loader.load());
        }
        return (T) values.get(key);
    }
}
