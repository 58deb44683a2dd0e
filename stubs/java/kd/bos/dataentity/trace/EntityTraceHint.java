/*
 * Stand-in for the host platform's trace hint: whether a span is reported in real time.
 */
package kd.bos.dataentity.trace;

public class EntityTraceHint {

    private final boolean realtime;

    public EntityTraceHint(boolean realtime) {
        this.realtime = realtime;
    }

    public boolean isRealtime() {
        return realtime;
    }
}
