/*
 * Stand-in for the host platform's entity tracer: opens a span named by type and operation.
 */
package kd.bos.dataentity.trace;

public class EntityTracer {

    public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
        return new EntityTraceSpan(type + ":" + name, hint != null && hint.isRealtime());
    }
}
