/*
 * Stand-in for the host platform's sharding hint; the stand-in's tables are not sharded, so it
 * has nothing to set.
 */
package kd.bos.xdb.hint;

public class ShardingHintContext implements AutoCloseable {

    public void set() {
    }

    @Override
    public void close() {
    }
}
