/*
 * For a reverse push, finds each selected bill's link to the bill it was pushed from (in the
 * tenant and form the push goes back to) and keeps the links on the context; a bill without such
 * a link is reported and left out. A forward push has nothing to check.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkUpQueryArgs;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;

/**
 * 反向下推上游关联检查
 */
public class CtReversePushUpLKCheckAction extends AbstractCtConvertAction {

    public CtReversePushUpLKCheckAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        CtPushArgs pushArgs = context.getCtPushArgs();
        if (!SyncTypeEnum.REVERSE.getValue().equals(pushArgs.getSyncType())) {
            return;
        }
        CtLkUpQueryArgs args = new CtLkUpQueryArgs();
        args.settTenantCode(RequestContext.get().getTenantId());
        args.settAccountId(RequestContext.get().getAccountId());
        args.settEntityKey(pushArgs.getSourceEntityNumber());
        args.settBillIds(getSelectedBillIds());
        List<CtBillLk> links = new ArrayList<>();
        for (CtBillLk link : CtBillLinkService.getCtDirtBillLkUp(args)) {
            if (pushArgs.gettTenantCode().equals(link.getsTenantCode()) && pushArgs.getTargetEntityNumber().equals(link.getsEntityKey())) {
                links.add(link);
            }
        }
        context.setCtBillLks(links);
        keepSelectedRows(billId -> links.stream().anyMatch(link -> billId.equals(link.getTBillId())),
            ResManager.loadKDString("没有上游单据，不能反向同步。", "CtReversePushUpLKCheckAction_0", "bos-mservice-ctbotp"));
    }
}
