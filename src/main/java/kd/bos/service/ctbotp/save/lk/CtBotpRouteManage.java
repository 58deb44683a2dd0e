/*
 * Records and looks up sync routes through the two route services. addAllRoute stores entity-level
 * and bill-level routes, and the query methods gather the routes leading down from, or up to,
 * given bills. The batch variants walk a map of table to bill ids, query the service once per
 * table, and append the results in the map's iteration order. The entry variants first reduce each
 * table's entries to the distinct bills that hold them, then reuse the bill variants.
 */
package kd.bos.service.ctbotp.save.lk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctbotp.sync.CtSyncBillRouteService;
import kd.bos.ctbotp.sync.CtSyncRouteService;
import kd.bos.entity.ctbotp.apiparam.CtSyncRouteArgs;
import kd.bos.entity.ctbotp.runtime.CtBFTable;
import kd.bos.entity.ctbotp.runtime.CtBillEntryInfo;
import kd.bos.entity.ctbotp.sync.SyncRoute;

/**
 * 同步路线：记下本租户参与的实体级与单据级路线，并按单据查出通往下游或来自上游的路线。
 */
public class CtBotpRouteManage {

    public static void addAllRoute(CtSyncRouteArgs ctSyncRouteArgs) {
        CtSyncRouteService.addSyncRoutes(ctSyncRouteArgs.getSyncRoutes());
        CtSyncBillRouteService.addBillRoutes(ctSyncRouteArgs.getBillRoutes());
    }

    /** 从这些源单出发的路线，每条实体级路线一条。 */
    public static List<SyncRoute> getBillSyncRouteDown(String sTenantCode, String sAccountId, String sEntityKey, List<Long> sBillIds) {
        // Copies the service result into a new ArrayList, so the caller gets a list it can change.
        return new ArrayList<>(CtSyncBillRouteService.getSyncBillRouteDownWithBillIds(sTenantCode, sAccountId, sEntityKey, sBillIds));
    }

    /** 从各表的单据出发的路线。 */
    public static List<SyncRoute> getBillSyncRouteDownBatch(Map<CtBFTable, List<Long>> billIdMap) {
        List<SyncRoute> routes = new ArrayList<>();
        for (Map.Entry<CtBFTable, List<Long>> e : billIdMap.entrySet()) {
            CtBFTable t = e.getKey();
            // The table's tenant, account and main entity key identify the form the bills belong
            // to.
            routes.addAll(getBillSyncRouteDown(t.getTenantId(), t.getAccountId(), t.getMainEntityKey(), e.getValue()));
        }
        return routes;
    }

    /** 到达各表的单据的路线。 */
    public static List<SyncRoute> getBillSyncRouteUpBatch(Map<CtBFTable, List<Long>> billIdMap) {
        List<SyncRoute> routes = new ArrayList<>();
        for (Map.Entry<CtBFTable, List<Long>> e : billIdMap.entrySet()) {
            CtBFTable t = e.getKey();
            routes.addAll(CtSyncBillRouteService.getSyncBillRouteUpWithBillIds(t.getTenantId(), t.getAccountId(),
                    t.getMainEntityKey(), e.getValue()));
        }
        return routes;
    }

    /** 从各表分录所在单据出发的路线。 */
    public static List<SyncRoute> getEntrySyncRouteDownBatch(Map<CtBFTable, Map<String, CtBillEntryInfo>> entryMap) {
        return getBillSyncRouteDownBatch(billIds(entryMap));
    }

    /** 到达各表分录所在单据的路线。 */
    public static List<SyncRoute> getEntrySyncRouteUpBatch(Map<CtBFTable, Map<String, CtBillEntryInfo>> entryMap) {
        return getBillSyncRouteUpBatch(billIds(entryMap));
    }

    private static Map<CtBFTable, List<Long>> billIds(Map<CtBFTable, Map<String, CtBillEntryInfo>> entryMap) {
        // LinkedHashMap keeps the tables in the entry map's order, so the route lists come out in
        // that order too.
        Map<CtBFTable, List<Long>> billIdMap = new LinkedHashMap<>();
        for (Map.Entry<CtBFTable, Map<String, CtBillEntryInfo>> e : entryMap.entrySet()) {
            List<Long> ids = new ArrayList<>();
            for (CtBillEntryInfo info : e.getValue().values()) {
                // The contains check drops repeats while keeping first-seen order. For example,
                // entries holding bills [5, 9] and [9, 12] give [5, 9, 12].
                info.getBillIds().stream().filter(id -> !ids.contains(id)).forEach(ids::add);
            }
            billIdMap.put(e.getKey(), ids);
        }
        return billIdMap;
    }
}
