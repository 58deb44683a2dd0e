/*
 * Writes the target sync logs of a save request before its bills are converted: one per source
 * log of the request, with the same unique key, the target bill it goes to and status A (running).
 * CtSaveEngine later sets each log's outcome.
 */
package kd.bos.service.ctbotp.save.actions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ctbotp.sync.TSyncLogService;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.service.ctbotp.utils.CtDescUtils;
import kd.bos.util.CollectionUtils;

/**
 * 生成目标同步日志
 */
public class CtCreateTSyncLogAction extends AbstractCtSaveAction {

    public CtCreateTSyncLogAction(CtSaveContext context, CtSaveResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        List<SyncLog> logs = context.getCtSaveArgs().getsSyncLogs();
        if (CollectionUtils.isEmpty(logs)) {
            return;
        }
        prepare(logs);
        TSyncLogService.create().addSyncLogs(logs);
        context.settSyncLogs(logs);
    }

    /**
     * 设置日志的目标单、状态及描述
     */
    protected void prepare(List<SyncLog> logs) {
        Map<Long, Long> targetIds = new HashMap<>();
        for (Map.Entry<Long, Set<Long>> entry : context.getBillIdMaps().entrySet()) {
            for (Long sBillId : entry.getValue()) {
                targetIds.put(sBillId, entry.getKey());
            }
        }
        boolean forward = SyncTypeEnum.FORWARD.getValue().equals(context.getCtSaveArgs().getSyncType());
        for (SyncLog log : logs) {
            if (forward) {
                log.setTbillId(targetIds.get(log.getSbillId()));
            }
            log.setStatus(SyncStatusEnum.A.getStatus());
            log.setDesc(CtDescUtils.getDesc());
        }
    }
}
