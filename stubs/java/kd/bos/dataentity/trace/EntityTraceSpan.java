/*
 * Stand-in for the host platform's trace span: collects tags and logs its name, tags and duration
 * when closed.
 */
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class EntityTraceSpan implements AutoCloseable {

    private static final Log log = LogFactory.getLog(EntityTraceSpan.class);

    private final String name;
    private final boolean realtime;
    private final long start = System.currentTimeMillis();
    private final Map<String, String> tags = new LinkedHashMap<>();

    EntityTraceSpan(String name, boolean realtime) {
        this.name = name;
        this.realtime = realtime;
    }

    public boolean isRealtime() {
        return realtime;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    @Override
    public void close() {
        log.info("trace " + name + " " + tags + " " + (System.currentTimeMillis() - start) + "ms");
    }
}
