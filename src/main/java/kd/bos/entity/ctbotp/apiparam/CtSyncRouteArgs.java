/*
 * Bundles two route lists: entity-level SyncRoute items and CtBillSyncRoute items. Both start as
 * empty ArrayLists, so each getter returns a list that callers can fill in place, unless a setter
 * has replaced it.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.link.CtBillSyncRoute;
import kd.bos.entity.ctbotp.sync.SyncRoute;

/**
 * 添加同步路线的参数：实体级路线与单据级路线。
 */
public class CtSyncRouteArgs {

    private List<SyncRoute> syncRoutes = new ArrayList<>();
    private List<CtBillSyncRoute> billRoutes = new ArrayList<>();

    public List<SyncRoute> getSyncRoutes() {
        return syncRoutes;
    }

    public void setSyncRoutes(List<SyncRoute> syncRoutes) {
        this.syncRoutes = syncRoutes;
    }

    public List<CtBillSyncRoute> getBillRoutes() {
        return billRoutes;
    }

    public void setBillRoutes(List<CtBillSyncRoute> billRoutes) {
        this.billRoutes = billRoutes;
    }
}
