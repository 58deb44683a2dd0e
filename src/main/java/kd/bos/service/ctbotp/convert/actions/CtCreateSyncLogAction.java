/*
 * Writes a source sync log in status A (running) for each source bill going into a target bill,
 * naming that target bill; the target tenant keeps its logs under the same unique keys, and the
 * logs get their final status when the push ends.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.sync.SSyncLogService;
import kd.bos.entity.ctbotp.constants.LkSyncStatusEnum;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.id.ID;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroup;
import kd.bos.service.ctbotp.utils.CtDescUtils;

/**
 * 生成同步日志
 */
public class CtCreateSyncLogAction extends AbstractCtConvertAction {

    public CtCreateSyncLogAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        CtPushArgs pushArgs = context.getCtPushArgs();
        RequestContext rc = RequestContext.get();
        List<SyncLog> logs = new ArrayList<>();
        // Each child of the group root is one target bill; the root must already be set for the
        // current batch or rule.
        for (CtSourceRowsGroup bill : getSourceRowsGroupRoot().getChildGroupList()) {
            // One log per distinct source bill in the group: rows of bills 10, 10 and 11 give logs
            // for 10 and 11. A source bill split over two target bills gets one log in each.
            for (Long srcBillId : getSourceBillIds(bill.getSourceRows())) {
                SyncLog log = new SyncLog();
                // A freshly generated key per log.
                log.setUniqueKey(ID.genStringId());
                log.setStenantCode(rc.getTenantId());
                log.setsAccountId(rc.getAccountId());
                log.setsEntityKey(pushArgs.getSourceEntityNumber());
                log.setSbillId(srcBillId);
                // The source bill number comes from the result manager's map and stays null for an
                // id it lacks.
                log.setSbillNo(resultManager.getsBillNoMap().get(srcBillId));
                log.setTtenantCode(pushArgs.gettTenantCode());
                log.settAccountId(pushArgs.gettAccountId());
                log.settEntityKey(pushArgs.getTargetEntityNumber());
                // The group's target bill id must be a Long, or this cast fails.
                log.setTbillId((Long) bill.getTargetBillId());
                log.setStatus(SyncStatusEnum.A.getStatus());
                // The link sync status starts at F.
                log.setLkSyncStatus(LkSyncStatusEnum.F.getStatus());
                log.setRuleId(pushArgs.getRuleId());
                // The rule name is read in the current locale.
                log.setRulename(ruleContext.getRule().getName().getLocaleValue());
                log.setSyncType(pushArgs.getSyncType());
                log.setRootJobId(pushArgs.getRootJobId());
                log.setSourceOperate(pushArgs.getSourceOperate());
                log.setOpUser(rc.getCurrUserId());
                log.setDesc(CtDescUtils.getDesc());
                log.setCreateTime(new Date());
                logs.add(log);
            }
        }
        // All logs of this step are written in a single call.
        SSyncLogService.create().addSyncLogs(logs);
        // The written logs are kept on the result manager so their status can be set when the push
        // ends; a later call replaces them.
        resultManager.setsSyncLogs(logs);
    }
}
