/*
 * Stand-in for the host platform's distributed cache: one region kept in this process's memory,
 * values by type and key.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public Object get(String type, String key) {
        return values.get(type + "\u0000" + key);
    }

    public void put(String type, String key, Object value) {
        values.put(type + "\u0000" + key, value);
    }

    public void remove(String type, String key) {
        values.remove(type + "\u0000" + key);
    }
}
