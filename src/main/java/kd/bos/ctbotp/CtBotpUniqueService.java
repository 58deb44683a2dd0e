/*
 * Keeps one uniqueness record for each cross-tenant target bill, naming its source bill.
 * addCtBotpUniques writes through add, which first clears any existing record for each target
 * through delete and then saves the new records through CtRowMapper. delete drops the records and
 * then the bill-level links stored for those targets.
 */
package kd.bos.ctbotp;

import java.util.Arrays;

import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.ctbotp.table.CtUniqueTable;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ctbotp.link.CtBotpUnique;

/**
 * 目标单唯一性记录：每张跨租户生成的目标单记一条（目标单及其源单），目标单删除后去掉，连同它与源单的单据级关联关系。
 */
public class CtBotpUniqueService {

    /**
     * 记下目标单的唯一性记录，同一目标单已有的记录被替换。tx 为空时在新事务中写入，否则在调用方的事务中写入。
     */
    public static void addCtBotpUniques(String dbRouteKey, CtBotpUnique[] uniques, TXHandle tx) {
        if (tx != null) {
            add(dbRouteKey, uniques);
            return;
        }
        try (TXHandle own = TX.requiresNew()) {
            add(dbRouteKey, uniques);
        }
    }

    /** 去掉该实体这些目标单的唯一性记录，及它们与源单的关联关系。 */
    public static void delete(String dbRouteKey, Long[] tBillIds, String tEntityKey) {
        SqlBuilder sql = new SqlBuilder().append("DELETE FROM " + CtUniqueTable.TABLE + " WHERE ftentitykey = ? AND", tEntityKey)
                .appendIn("ftbillid", tBillIds);
        DB.execute(new DBRoute(dbRouteKey), sql);
        CtBillLinkService.deleteCtBillLksByTarget(tEntityKey, tBillIds);
    }

    /**
     * A record is replaced by going through delete, so the bill links already stored for that
     * target bill are removed too before the new record is saved.
     */
    private static void add(String dbRouteKey, CtBotpUnique[] uniques) {
        for (CtBotpUnique unique : uniques) {
            // The table check keeps the DELETE from running before the uniqueness table exists,
            // and it is repeated for every record.
            if (CtUniqueTable.existTable(new DBRoute(dbRouteKey))) {
                delete(dbRouteKey, new Long[] {unique.gettBillId()}, unique.gettEntityKey());
            }
        }
        CtRowMapper.save(CtUniqueTable.ENTITY, Arrays.asList(uniques));
    }
}
