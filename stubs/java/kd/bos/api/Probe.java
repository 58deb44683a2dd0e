/*
 * Stand-in for the host platform's call probe: instead of feeding monitoring it counts the calls
 * made per kind (e.g. "http").
 */
package kd.bos.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Probe {

    private static final Map<String, AtomicLong> COUNTS = new ConcurrentHashMap<>();

    public static void touch(String kind) {
        COUNTS.computeIfAbsent(kind, k -> new AtomicLong()).incrementAndGet();
    }
}
