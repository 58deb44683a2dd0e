/*
 * Records in the target tenant the route from the source tenant, account and form of the request
 * to this tenant's target form, so that links can be followed back to the source.
 */
package kd.bos.service.ctbotp.save.actions;

import java.util.Collections;

import kd.bos.ctbotp.sync.CtSyncRouteService;
import kd.bos.entity.ctbotp.runtime.CtSaveArgs;
import kd.bos.entity.ctbotp.sync.SyncRoute;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;

/**
 * 添加同步路线
 */
public class CtSaveSyncRouteAction extends AbstractCtSaveAction {

    public CtSaveSyncRouteAction(CtSaveContext context, CtSaveResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        CtSaveArgs args = context.getCtSaveArgs();
        SyncRoute route = new SyncRoute();
        route.setStenantCode(args.getsTenantCode());
        route.setsAccountId(args.getsAccountId());
        route.setsEntityKey(args.getsEntityKey());
        route.setTtenantCode(args.gettTenantCode());
        route.settAccountId(args.gettAccountId());
        route.settEntityKey(args.gettEntityKey());
        CtSyncRouteService.addSyncRoutes(Collections.singletonList(route));
    }
}
