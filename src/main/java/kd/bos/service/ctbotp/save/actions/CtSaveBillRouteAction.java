/*
 * Records in the target tenant, for every target bill about to be saved, the route from each of
 * its source bills, before the bills are saved (as the source side does for its own routes).
 */
package kd.bos.service.ctbotp.save.actions;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ctbotp.sync.CtSyncBillRouteService;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtBillSyncRoute;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.util.CollectionUtils;

/**
 * 添加单据同步路线
 */
public class CtSaveBillRouteAction extends AbstractCtSaveAction {

    public CtSaveBillRouteAction(CtSaveContext context, CtSaveResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        List<CtBillSyncRoute> routes = new ArrayList<>();
        for (CtBillLk lk : resultManager.getCtBillLks()) {
            CtBillSyncRoute route = new CtBillSyncRoute();
            route.setStenantCode(lk.getsTenantCode());
            route.setsAccountId(lk.getsAccountId());
            route.setsEntityKey(lk.getsEntityKey());
            route.setsBillId(lk.getSBillId());
            route.setTtenantCode(lk.gettTenantCode());
            route.settAccountId(lk.gettAccountId());
            route.settEntityKey(lk.gettEntityKey());
            route.settBillId(lk.getTBillId());
            routes.add(route);
        }
        if (CollectionUtils.isNotEmpty(routes)) {
            CtSyncBillRouteService.addBillRoutes(routes);
        }
    }
}
