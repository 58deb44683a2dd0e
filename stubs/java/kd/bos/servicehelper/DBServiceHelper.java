/*
 * Stand-in for the host platform's database service helper: ids come from the database
 * stand-in's sequence.
 */
package kd.bos.servicehelper;

import kd.bos.db.DB;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return DB.genGlobalLongId();
    }
}
