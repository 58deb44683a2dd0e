/*
 * Records in this tenant the routes of the push: from the source form to the target tenant's form,
 * and from each source bill to its target bill.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.ctbotp.apiparam.CtSyncRouteArgs;
import kd.bos.entity.ctbotp.link.CtBillSyncRoute;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.ctbotp.sync.SyncRoute;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.save.lk.CtBotpRouteManage;

/**
 * 添加单据同步路由
 */
public class CtAddBillRouteAction extends AbstractCtConvertAction {

    public CtAddBillRouteAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        // The form route runs from the current tenant and account to the target tenant and account
        // named in the push arguments.
        CtPushArgs pushArgs = context.getCtPushArgs();
        RequestContext rc = RequestContext.get();
        CtSyncRouteArgs routes = new CtSyncRouteArgs();
        SyncRoute route = new SyncRoute();
        route.setStenantCode(rc.getTenantId());
        route.setsAccountId(rc.getAccountId());
        route.setsEntityKey(pushArgs.getSourceEntityNumber());
        route.setTtenantCode(pushArgs.gettTenantCode());
        route.settAccountId(pushArgs.gettAccountId());
        route.settEntityKey(pushArgs.getTargetEntityNumber());
        // Exactly one form-level route is added, even when no bill was pushed.
        routes.getSyncRoutes().add(route);
        // One bill route per entry of the source-to-target id map, so each source bill gets a
        // single route to the target bill it maps to.
        for (Map.Entry<Long, Long> bill : resultManager.getSourceTargetIdMap().entrySet()) {
            CtBillSyncRoute billRoute = new CtBillSyncRoute();
            // Tenant, account and form fields are copied from the form route, so every bill route
            // matches it.
            billRoute.setStenantCode(route.getStenantCode());
            billRoute.setsAccountId(route.getsAccountId());
            billRoute.setsEntityKey(route.getsEntityKey());
            billRoute.setsBillId(bill.getKey());
            billRoute.setTtenantCode(route.getTtenantCode());
            billRoute.settAccountId(route.gettAccountId());
            billRoute.settEntityKey(route.gettEntityKey());
            billRoute.settBillId(bill.getValue());
            routes.getBillRoutes().add(billRoute);
        }
        // The bill routes are also kept on the result manager, which holds those of earlier steps
        // too, since addAll appends.
        resultManager.getBillRoutes().addAll(routes.getBillRoutes());
        // Both the form route and the bill routes are handed to the route manager in a single
        // call.
        CtBotpRouteManage.addAllRoute(routes);
    }
}
