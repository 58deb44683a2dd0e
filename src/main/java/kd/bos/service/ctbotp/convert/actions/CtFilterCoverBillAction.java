/*
 * Finds, for a cover push, the target bill each selected source bill was last pushed to
 * successfully (by its source sync logs); those target bills are updated, and bills never pushed
 * get new target bills.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.ctbotp.sync.SyncQueryArgs;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.servicehelper.CtSyncLogServiceHelper;

/**
 * 过滤覆盖更新的单据
 */
public class CtFilterCoverBillAction extends AbstractCtConvertAction {

    public CtFilterCoverBillAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    /**
     * For each selected bill that has logs, the chosen log is the successful one with a target
     * bill id and the highest log id. For example, successful logs 5 and 9 give the target bill of
     * log 9. Bills with no such log get no map entry, so CtCreateTargetBillIdAction gives them a
     * new id.
     */
    @Override
    protected void doAction() {
        for (Map.Entry<Long, List<SyncLog>> bill : pushedLogs(ruleContext, getSelectedBillIds()).entrySet()) {
            SyncLog last = null;
            for (SyncLog log : bill.getValue()) {
                if (SyncStatusEnum.S.getStatus().equals(log.getStatus()) && log.getTbillId() != null
                        && (last == null || log.getId() > last.getId())) {
                    last = log;
                }
            }
            // The map entry is what makes CtCreateTargetBillIdAction reuse that target bill id and
            // mark the group as a cover.
            if (last != null) {
                ruleContext.getCoverTargetBillIds().put(bill.getKey(), last.getTbillId());
            }
        }
    }

    /**
     * 源单向本次下推的目标方同步的源单同步日志，按源单id
     */
    static Map<Long, List<SyncLog>> pushedLogs(CtSingleRuleContext ruleContext, List<Long> billIds) {
        // Logs are narrowed to the current tenant and account as the source side, to the given
        // bill ids, and to this push's target tenant, account and entity.
        CtPushArgs pushArgs = ruleContext.getContext().getCtPushArgs();
        SyncQueryArgs args = SyncQueryArgs.create().addSTenantCode(RequestContext.get().getTenantId())
            .addSAccountId(RequestContext.get().getAccountId()).addSEntityKey(pushArgs.getSourceEntityNumber()).addSBillIds(billIds)
            .addTTenantCode(pushArgs.gettTenantCode()).addTAccountId(pushArgs.gettAccountId()).addTEntityKey(pushArgs.getTargetEntityNumber());
        // The sync type is set as well, so logs of forward and reverse pushes are kept apart.
        // CtEventAgainPushAction and CtPushAgainCheckForCoverAction share this query.
        args.setSyncType(pushArgs.getSyncType());
        return CtSyncLogServiceHelper.getSSyncLogMaps(args);
    }
}
