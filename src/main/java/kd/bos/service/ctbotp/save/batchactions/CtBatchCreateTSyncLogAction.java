/*
 * Writes the target sync logs of one batch of a batch save. A bill sent in several batches keeps
 * one log: a log whose unique key the target already holds is reused, not written again.
 */
package kd.bos.service.ctbotp.save.batchactions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctbotp.sync.TSyncLogService;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.service.ctbotp.save.actions.CtCreateTSyncLogAction;
import kd.bos.servicehelper.CtSyncLogServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * 分批保存生成目标同步日志
 */
public class CtBatchCreateTSyncLogAction extends CtCreateTSyncLogAction {

    public CtBatchCreateTSyncLogAction(CtSaveContext context, CtSaveResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        List<SyncLog> logs = context.getCtSaveArgs().getsSyncLogs();
        if (CollectionUtils.isEmpty(logs)) {
            return;
        }
        List<String> keys = new ArrayList<>();
        for (SyncLog log : logs) {
            keys.add(log.getUniqueKey());
        }
        Map<String, Long> existIds = new HashMap<>();
        for (SyncLog log : CtSyncLogServiceHelper.getTSyncLogsByUniqueKeys(keys)) {
            existIds.put(log.getUniqueKey(), log.getId());
        }
        prepare(logs);
        List<SyncLog> newLogs = new ArrayList<>();
        for (SyncLog log : logs) {
            if (existIds.containsKey(log.getUniqueKey())) {
                log.setId(existIds.get(log.getUniqueKey()));
            } else {
                newLogs.add(log);
            }
        }
        if (CollectionUtils.isNotEmpty(newLogs)) {
            TSyncLogService.create().addSyncLogs(newLogs);
        }
        context.settSyncLogs(logs);
    }
}
