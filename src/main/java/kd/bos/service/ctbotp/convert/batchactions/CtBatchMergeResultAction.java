/*
 * Gathers what the target answered for each batch of a batched push: the numbers of all target
 * bills and all their links. Unless the target saves asynchronously (and reports back itself), it
 * also gives the push's source sync logs their outcome: S for a saved target bill, else F with the
 * source bill's failure.
 */
package kd.bos.service.ctbotp.convert.batchactions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctbotp.sync.SSyncLogService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.constants.CtSyncLogConst;
import kd.bos.entity.ctbotp.constants.LkSyncStatusEnum;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.CtSingleBatchContext;
import kd.bos.service.ctbotp.convert.actions.AbstractCtConvertAction;

/**
 * 分批下推结果汇总
 */
public class CtBatchMergeResultAction extends AbstractCtConvertAction {

    public CtBatchMergeResultAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        Map<Long, String> billNos = new HashMap<>();
        List<CtBillLk> links = new ArrayList<>();
        for (CtSingleBatchContext batch : ruleContext.getBatchContexts()) {
            if (batch.gettBillNoMap() != null) {
                billNos.putAll(batch.gettBillNoMap());
            }
            if (batch.getCtBillLks() != null) {
                links.addAll(batch.getCtBillLks());
            }
        }
        resultManager.settBillNoMap(billNos);
        resultManager.setCtBillLks(links);
        if (context.getCtPushArgs().isAsync() || resultManager.getsSyncLogs() == null) {
            return;
        }
        MainEntityType logType = EntityMetadataCache.getDataEntityType(CtSyncLogConst.SYNC_FORMID_S);
        List<DynamicObject> rows = new ArrayList<>();
        for (SyncLog log : resultManager.getsSyncLogs()) {
            boolean saved = resultManager.getReporter().getSuccessIds().contains(log.getTbillId());
            DynamicObject row = new DynamicObject(logType);
            row.set("id", log.getId());
            row.set("status", saved ? SyncStatusEnum.S.getStatus() : SyncStatusEnum.F.getStatus());
            row.set("lksyncstatus", saved ? LkSyncStatusEnum.S.getStatus() : LkSyncStatusEnum.F.getStatus());
            row.set("tbillno", billNos.get(log.getTbillId()));
            row.set("desc_tag", saved ? null : resultManager.getReporter().getFailIds().get(log.getSbillId()));
            row.set("updatetime", new Date());
            rows.add(row);
        }
        SSyncLogService.create().update(rows);
    }
}
