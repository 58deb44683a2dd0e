/*
 * Holds the entity name and physical table name of the target-bill uniqueness records, and checks
 * through DB whether that table exists on a given route.
 */
package kd.bos.ctbotp.table;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 目标单唯一性记录表（实体 bos_ctbotp_unique），在第一次写入记录时建出。
 */
public class CtUniqueTable {

    public static final String ENTITY = "bos_ctbotp_unique";

    public static final String TABLE = "t_ctbotp_unique";

    public static boolean existTable(DBRoute dbRoute) {
        return DB.exitsTable(dbRoute, TABLE);
    }
}
