/*
 * Stand-in for the host platform's distributed cache: one region kept in this process's memory,
 * values by type and key, or by key with an expiry in seconds.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    public Object get(String type, String key) {
        return values.get(type + "\u0000" + key);
    }

    public void put(String type, String key, Object value) {
        values.put(type + "\u0000" + key, value);
    }

    public void remove(String type, String key) {
        values.remove(type + "\u0000" + key);
    }

    public Object get(String key) {
        Long expiry = expiries.get(key);
        if (expiry != null && expiry < System.currentTimeMillis()) {
            remove(key);
        }
        return values.get(key);
    }

    public void put(String key, Object value, int timeoutSeconds) {
        values.put(key, value);
        expiries.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
    }

    public void remove(String key) {
        values.remove(key);
        expiries.remove(key);
    }
}
