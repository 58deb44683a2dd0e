/*
 * Reads and adds entity-level sync routes of bos_ctbotp_syncroute, each naming a source and a
 * target by tenant code, account id and entity key. The upward lookup filters on the three target
 * fields only. Adding gives CtRowMapper.saveNew a filter on all six fields, so a route counts as
 * present only when both ends match.
 */
package kd.bos.ctbotp.sync;

import java.util.List;

import kd.bos.ctbotp.CtRowMapper;
import kd.bos.entity.ctbotp.sync.SyncRoute;
import kd.bos.orm.query.QFilter;

/**
 * 实体级同步路线的存取（实体 bos_ctbotp_syncroute）。
 */
public class CtSyncRouteService {

    public static final String ENTITY = "bos_ctbotp_syncroute";

    /** 以该租户账套实体为目标的路线。 */
    public static List<SyncRoute> getSyncRouteUp(String tTenantCode, String tAccountId, String tEntityKey) {
        QFilter filter = new QFilter("ttenantcode", "=", tTenantCode).and("taccountid", "=", tAccountId)
                .and("tentitykey", "=", tEntityKey);
        return CtRowMapper.load(ENTITY, filter.toArray(), null, -1, SyncRoute.class);
    }

    /** 添加路线；已有的不重复添加。 */
    public static void addSyncRoutes(List<SyncRoute> syncRoutes) {
        CtRowMapper.saveNew(ENTITY, syncRoutes, r -> new QFilter("stenantcode", "=", r.getStenantCode())
                .and("saccountid", "=", r.getsAccountId()).and("sentitykey", "=", r.getsEntityKey())
                .and("ttenantcode", "=", r.getTtenantCode()).and("taccountid", "=", r.gettAccountId())
                .and("tentitykey", "=", r.gettEntityKey()));
    }
}
