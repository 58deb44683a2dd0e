/*
 * A thin query front over two sync-log stores, one created by SSyncLogService and one by
 * TSyncLogService. Every method creates a fresh store for each call and passes its filters
 * straight to query. The two grouping methods share byBill, while the QFilter overloads query only
 * the source side.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctbotp.sync.CtSyncLogStore;
import kd.bos.ctbotp.sync.SSyncLogService;
import kd.bos.ctbotp.sync.TSyncLogService;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.ctbotp.sync.SyncQueryArgs;
import kd.bos.orm.query.QFilter;

/**
 * 同步记录查询：源单一端与目标单一端的记录，按条件、按唯一键，或按源单归集。
 */
public class CtSyncLogServiceHelper {

    /** 源单一端满足条件的记录，按源单id归集。 */
    public static Map<Long, List<SyncLog>> getSSyncLogMaps(SyncQueryArgs args) {
        return byBill(SSyncLogService.create(), args);
    }

    /** 目标单一端满足条件的记录，按源单id归集。 */
    public static Map<Long, List<SyncLog>> getTSyncLogMaps(SyncQueryArgs args) {
        return byBill(TSyncLogService.create(), args);
    }

    public static List<SyncLog> getSSyncLogsByUniqueKeys(List<String> uniqueKeys) {
        return SSyncLogService.create().query(new QFilter("uniquekey", "in", uniqueKeys).toArray(), null, -1);
    }

    public static List<SyncLog> getTSyncLogsByUniqueKeys(List<String> uniqueKeys) {
        return TSyncLogService.create().query(new QFilter("uniquekey", "in", uniqueKeys).toArray(), null, -1);
    }

    /** 源单一端满足过滤的记录，按 orderBy 排序，至多 top 条。 */
    public static List<SyncLog> getSyncLogsByQFilters(QFilter[] filters, String orderBy, int top) {
        return SSyncLogService.create().query(filters, orderBy, top);
    }

    /**
     * Delegates with a null orderBy, so the order is whatever the store returns.
     */
    public static List<SyncLog> getSyncLogsByQFilters(QFilter[] filters, int top) {
        return getSyncLogsByQFilters(filters, null, top);
    }

    private static Map<Long, List<SyncLog>> byBill(CtSyncLogStore store, SyncQueryArgs args) {
        // LinkedHashMap keeps source-bill ids in the order their first record arrives. For
        // example, records for bills 7, 5, 7 give key 7 with two records, then key 5 with one.
        Map<Long, List<SyncLog>> map = new LinkedHashMap<>();
        for (SyncLog log : store.query(args.toQFilters(), null, -1)) {
            map.computeIfAbsent(log.getSbillId(), k -> new ArrayList<>()).add(log);
        }
        return map;
    }
}
