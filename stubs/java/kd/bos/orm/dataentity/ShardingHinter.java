/*
 * Stand-in for the host platform's sharding hinter. No table of this host is sharded, so there
 * is never a hint to give.
 */
package kd.bos.orm.dataentity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.xdb.hint.ShardingHintContext;

public class ShardingHinter {

    public static ShardingHintContext tryHint(DynamicObjectType type, Object[] pks) {
        return null;
    }
}
