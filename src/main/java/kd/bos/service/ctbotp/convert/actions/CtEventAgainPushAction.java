/*
 * When a push runs again for the job it belongs to (a root job id is given), leaves out the bills
 * that job already pushed successfully, so only the bills that failed are pushed again.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;

/**
 * 事件再次下推
 */
public class CtEventAgainPushAction extends AbstractCtConvertAction {

    public CtEventAgainPushAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        String rootJobId = context.getCtPushArgs().getRootJobId();
        if (StringUtils.isBlank(rootJobId)) {
            return;
        }
        Map<Long, List<SyncLog>> logs = CtFilterCoverBillAction.pushedLogs(ruleContext, getSelectedBillIds());
        keepSelectedRows(billId -> logs.getOrDefault(billId, java.util.Collections.emptyList()).stream()
            .noneMatch(log -> rootJobId.equals(log.getRootJobId()) && SyncStatusEnum.S.getStatus().equals(log.getStatus())),
            ResManager.loadKDString("该单据已在本次任务中同步成功。", "CtEventAgainPushAction_0", "bos-mservice-ctbotp"));
    }
}
