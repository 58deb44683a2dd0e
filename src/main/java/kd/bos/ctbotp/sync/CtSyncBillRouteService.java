/*
 * Reads and adds bill-level sync route rows of bos_ctbotp_billroute, each linking one source bill
 * to one target bill across tenant, account and entity. A lookup filters one side by its prefixed
 * tenant, account and entity fields plus a list of bill ids. The rows are then grouped into
 * SyncBillRoute objects, one for each distinct pair of source and target entity triples, and each
 * object collects its bill ids. Adding gives CtRowMapper.saveNew a filter on all eight fields of a
 * row, so an existing pair is recognised.
 */
package kd.bos.ctbotp.sync;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctbotp.CtRowMapper;
import kd.bos.entity.ctbotp.link.CtBillSyncRoute;
import kd.bos.entity.ctbotp.sync.SyncBillRoute;
import kd.bos.orm.query.QFilter;

/**
 * 单据级同步路线的存取（实体 bos_ctbotp_billroute）：按源单或目标单查出路线，并按实体级路线归集其源单与目标单。
 */
public class CtSyncBillRouteService {

    public static final String ENTITY = "bos_ctbotp_billroute";

    /** 从这些源单出发的路线。 */
    public static List<SyncBillRoute> getSyncBillRouteDownWithBillIds(String sTenantCode, String sAccountId,
            String sEntityKey, List<Long> sBillIds) {
        return group(query("s", sTenantCode, sAccountId, sEntityKey).and("sbillid", "in", sBillIds));
    }

    /** 到达这些目标单的路线。 */
    public static List<SyncBillRoute> getSyncBillRouteUpWithBillIds(String tTenantCode, String tAccountId,
            String tEntityKey, List<Long> tBillIds) {
        return group(query("t", tTenantCode, tAccountId, tEntityKey).and("tbillid", "in", tBillIds));
    }

    /** 添加单据路线；已有的不重复添加。 */
    public static void addBillRoutes(List<CtBillSyncRoute> billRoutes) {
        CtRowMapper.saveNew(ENTITY, billRoutes, r -> query("s", r.getStenantCode(), r.getsAccountId(), r.getsEntityKey())
                .and("sbillid", "=", r.getsBillId()).and(query("t", r.getTtenantCode(), r.gettAccountId(), r.gettEntityKey()))
                .and("tbillid", "=", r.gettBillId()));
    }

    /**
     * The side prefix selects source or target columns; for example, "t" gives ttenantcode,
     * taccountid and tentitykey.
     */
    private static QFilter query(String side, String tenant, String account, String entity) {
        return new QFilter(side + "tenantcode", "=", tenant).and(side + "accountid", "=", account)
                .and(side + "entitykey", "=", entity);
    }

    private static List<SyncBillRoute> group(QFilter filter) {
        // A LinkedHashMap keeps the routes in the order in which each route's first row is read.
        Map<String, SyncBillRoute> routes = new LinkedHashMap<>();
        for (CtBillSyncRoute r : CtRowMapper.load(ENTITY, filter.toArray(), null, -1, CtBillSyncRoute.class)) {
            // The key joins the six route fields with "|". Example: rows T1|A1|E1|T2|A2|E2 with
            // bills 1→10 and 2→10 fall into one route with source ids [1, 2] and target ids [10].
            String key = String.join("|", r.getStenantCode(), r.getsAccountId(), r.getsEntityKey(),
                    r.getTtenantCode(), r.gettAccountId(), r.gettEntityKey());
            // The route copies its six fields from the first row with its key; later rows only add
            // bill ids.
            SyncBillRoute route = routes.computeIfAbsent(key, k -> {
                SyncBillRoute n = new SyncBillRoute();
                n.setStenantCode(r.getStenantCode());
                n.setsAccountId(r.getsAccountId());
                n.setsEntityKey(r.getsEntityKey());
                n.setTtenantCode(r.getTtenantCode());
                n.settAccountId(r.gettAccountId());
                n.settEntityKey(r.gettEntityKey());
                return n;
            });
            // Each id is added once: a source bill linked to several target bills appears once in
            // the source list; the contains check scans the list for every row.
            if (!route.getsBillIds().contains(r.getsBillId())) {
                route.getsBillIds().add(r.getsBillId());
            }
            if (!route.gettBillIds().contains(r.gettBillId())) {
                route.gettBillIds().add(r.gettBillId());
            }
        }
        return new ArrayList<>(routes.values());
    }
}
