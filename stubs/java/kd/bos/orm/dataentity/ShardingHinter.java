/*
 * Stand-in for the host platform's sharding hinter: the host splits the tables of sharded
 * entities and hints queries to the right split. The stand-in store keeps every entity in one
 * table, so no entity is sharded and there is never a hint to give.
 */
package kd.bos.orm.dataentity;

import kd.bos.entity.MainEntityType;
import kd.bos.xdb.hint.ShardingHintContext;

public class ShardingHinter {

    /** The hint for querying these bills of the entity; null when the entity is not sharded. */
    public static ShardingHintContext tryHint(MainEntityType entityType, Object[] pks) {
        return null;
    }
}
