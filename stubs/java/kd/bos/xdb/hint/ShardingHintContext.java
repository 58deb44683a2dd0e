/*
 * Stand-in for the host platform's sharding hint: in effect on the thread between set and close.
 * The stand-in store is not sharded (ShardingHinter never hands one out), so a hint has nothing
 * to change about where SQL runs.
 */
package kd.bos.xdb.hint;

public class ShardingHintContext implements AutoCloseable {

    public void set() {
        // one unsharded table per entity: nothing to route
    }

    @Override
    public void close() {
        // nothing was routed
    }
}
