/*
 * Stand-in for the host platform's id service: hands out increasing longs from the same counter as
 * DB.genGlobalLongId instead of a distributed id generator.
 */
package kd.bos.id;

import kd.bos.db.DB;

public class ID {

    public static long genLongId() {
        return DB.genGlobalLongId();
    }
}
