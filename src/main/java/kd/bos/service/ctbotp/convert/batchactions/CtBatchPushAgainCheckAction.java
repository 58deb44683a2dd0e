/*
 * Enforces the push-only-once policy before a batch push. When the rule's option policy demands
 * it, each selected source bill is checked against its sync logs and existing downstream links,
 * and bills that may not be pushed are reported and dropped from the rule's selection. doAction
 * collects the ids from the selected rows, findNoPushBills decides which may proceed, and
 * filterSelectedRows rebuilds the selection from that set. An empty selection afterwards stops the
 * following actions.
 */
package kd.bos.service.ctbotp.convert.batchactions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkRes;
import kd.bos.entity.ctbotp.constants.CtPushProcessEnum;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.ctbotp.sync.SyncQueryArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.actions.AbstractCtConvertAction;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;
import kd.bos.servicehelper.CtSyncLogServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class CtBatchPushAgainCheckAction extends AbstractCtConvertAction {

    public CtBatchPushAgainCheckAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    public void setProcess() {
        // Records this check as the current push process step on the result manager.
        this.resultManager.setCtPushProcessEnum(CtPushProcessEnum.CtPushAgainCheckAction);
        
    }

    @Override
    protected void doAction() {
        super.doAction();

        // the check only applies when a source bill may be pushed only once
        if (!ruleContext.getRule().getCtOptionPolicy().isPushOneTime())
            return;
        // Ids come from the rule's current selection, so filtering done by earlier actions is
        // kept.
        Set<Long> srcBillIds = getSrcBillIds();
        Set<Long> noPushBillIds = findNoPushBills(srcBillIds);

        filterSelectedRows(noPushBillIds);
        if (this.ruleContext.getSelectedRows().isEmpty()) {
            setSkipNextAction(true);
        }
    }

    /**
     * Primary key values are cast to Long, so every selected row's key must be a Long.
     */
    private Set<Long> getSrcBillIds() {
        Set<Long> srcBillIds = new HashSet<Long>(getRuleContext().getSelectedRows().size());
        for (ListSelectedRow selectedRow : getRuleContext().getSelectedRows()) {
            Long srcBillId = (Long) selectedRow.getPrimaryKeyValue();
            srcBillIds.add(srcBillId);
        }
        return srcBillIds;
    }

    /**
     * Both lookups use the current request's tenant and account as the source side. The sync-log
     * query also names the target tenant, account, entity and sync type from the push arguments,
     * while the link query is limited to the source side.
     */
    private Set<Long> findNoPushBills(Set<Long> srcBillIds) {
        if (srcBillIds==null ||  srcBillIds.size()==0)
            return Collections.emptySet();
        CtLkDownQueryArgs ctLkDownQueryArgs = new CtLkDownQueryArgs();
        ctLkDownQueryArgs.setsTenantCode(RequestContext.get().getTenantId());
        ctLkDownQueryArgs.setsAccountId(RequestContext.get().getAccountId());
        ctLkDownQueryArgs.setsEntityKey(this.getContext().getCtPushArgs().getSourceEntityNumber());
        ctLkDownQueryArgs.setsBillIds(new ArrayList<Long>(srcBillIds));
        List<CtBillLkRes> ctBillLks = CtBillLkServiceHelper.getDirtBillLkDown(ctLkDownQueryArgs);
        // Indexed by source bill id; a later link for the same id replaces an earlier one.
        Map<Long, CtBillLkRes> ctBillLkMap = new HashMap<Long, CtBillLkRes>(ctBillLks.size());
        for (CtBillLkRes ctBillLk : ctBillLks) {
            ctBillLkMap.put(ctBillLk.getsBillId(), ctBillLk);
        }

        SyncQueryArgs syncQueryArgs = SyncQueryArgs.create().addSTenantCode(RequestContext.get().getTenantId())
                .addSAccountId(RequestContext.get().getAccountId());
        syncQueryArgs.addSEntityKey(this.getContext().getCtPushArgs().getSourceEntityNumber())
                .addSBillIds(new ArrayList<Long>(srcBillIds));

        syncQueryArgs.addTTenantCode(this.getContext().getCtPushArgs().gettTenantCode())
                .addTAccountId(this.getContext().getCtPushArgs().gettAccountId())
                .addTEntityKey(this.getContext().getCtPushArgs().getTargetEntityNumber());

        syncQueryArgs.setSyncType(this.getContext().getCtPushArgs().getSyncType());
        Map<Long, List<SyncLog>> sSyncLogMaps = CtSyncLogServiceHelper.getSSyncLogMaps(syncQueryArgs);
        // Formatted once and shared by every bill rejected for having a downstream link.
        String failMessage = String.format(ResManager.loadKDString("\u5df2\u6709\u4e0b\u6e38\u5355\u636e\uff0c\u8bf7\u52ff\u91cd\u590d\u4e0b\u63a8\u3002", "CtPushAgainCheckAction_0",
                "bos-mservice-ctbotp", new Object[0]), "");
        Set<Long> noPushBillIds = new HashSet<Long>(16);
        for (Long srcBillId : srcBillIds) {
            // With no sync logs for any bill, every bill is allowed without looking at links.
            if (MapUtils.isEmpty(sSyncLogMaps)) {
                noPushBillIds.add(srcBillId);
                continue;
            }
            List<SyncLog> sSyncLogList = sSyncLogMaps.get(srcBillId);

            if (CollectionUtils.isNotEmpty(sSyncLogList)) {
                // a sync still in status A means the push is in progress
                if (sSyncLogList.stream().anyMatch(log -> log.getStatus().equals(SyncStatusEnum.A.getStatus()))) {
                    getResultManager().getReporter().addFailId(srcBillId,
                            ResManager.loadKDString("\u6b63\u5728\u4e0b\u63a8\u4e2d\uff0c\u8bf7\u7a0d\u5019\u3002", "CtPushAgainCheckAction_1", "bos-mservice-ctbotp", new Object[0]));
                    continue;
                }
                

                // A bill whose sync logs are all past status A is blocked when a downstream link
                // exists for it.
                CtBillLkRes ctBillLk = ctBillLkMap.get(srcBillId);
                if (ctBillLk != null) {
                    getResultManager().getReporter().addFailId(srcBillId, failMessage);
                    continue;
                }

                noPushBillIds.add(srcBillId);

            } else {
                // A bill with no sync logs of its own is allowed, even when a link record exists
                // for it.
                noPushBillIds.add(srcBillId);
            }
        }
        return noPushBillIds;
    }

    /**
     * Rebuilds the selection in original order from the allowed ids. A null set leaves the
     * selection empty.
     */
    private void filterSelectedRows(Set<Long> noPushBillIds) {
        List<ListSelectedRow> selectedRows = new ArrayList<ListSelectedRow>(this.ruleContext.getSelectedRows());
        this.ruleContext.getSelectedRows().clear();

        if (noPushBillIds == null)
            return;
        for (ListSelectedRow selectedRow : selectedRows) {
            Object billId = selectedRow.getPrimaryKeyValue();
            if (noPushBillIds.contains(billId)) {
                this.ruleContext.getSelectedRows().add(selectedRow);
            }
        }
    }

}
