/*
 * Stand-in for the host platform's id service: instead of the host's distributed generator it
 * hands out the increasing ids of the database stand-in's sequence.
 */
package kd.bos.id;

import kd.bos.db.DB;

public class ID {

    public static long genLongId() {
        return DB.genGlobalLongId();
    }

    public static String genStringId() {
        return String.valueOf(genLongId());
    }
}
