/*
 * Refuses a cover push of a bill whose push is still running (a source sync log in status A):
 * the bill is reported and left out.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ctbotp.constants.CtPushProcessEnum;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;

/**
 * 覆盖更新再次下推检查
 */
public class CtPushAgainCheckForCoverAction extends AbstractCtConvertAction {

    public CtPushAgainCheckForCoverAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    public void setProcess() {
        resultManager.setCtPushProcessEnum(CtPushProcessEnum.CtPushAgainCheckAction);
    }

    @Override
    protected void doAction() {
        Map<Long, List<SyncLog>> logs = CtFilterCoverBillAction.pushedLogs(ruleContext, getSelectedBillIds());
        keepSelectedRows(billId -> logs.getOrDefault(billId, new ArrayList<>()).stream()
            .noneMatch(log -> SyncStatusEnum.A.getStatus().equals(log.getStatus())),
            ResManager.loadKDString("正在下推中，请稍候。", "CtPushAgainCheckForCoverAction_0", "bos-mservice-ctbotp"));
    }
}
