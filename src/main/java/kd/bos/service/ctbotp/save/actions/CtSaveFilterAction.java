/*
 * Narrows the collaborative save's incoming data to the records whose source bill id is in the
 * context's need-push set. When that set is empty it also tells the following actions to skip.
 * findNoPushBills sorts source bills by their downstream links and sync logs: it reports bills
 * whose push is still running or already has a downstream bill, and returns the ids that can be
 * pushed.
 */
package kd.bos.service.ctbotp.save.actions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.ctbotp.sync.SyncQueryArgs;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.servicehelper.CtSyncLogServiceHelper;

import org.apache.commons.collections.CollectionUtils;

public class CtSaveFilterAction extends AbstractCtSaveAction {

    public CtSaveFilterAction(CtSaveContext context, CtSaveResultManager ctSaveResultManager) {
        super(context, ctSaveResultManager);
    }

    @Override
    protected void doAction() {
        super.doAction();

        // With an empty set the loop below removes every record, because no source bill id can
        // match.
        if(context.getNeedPushSrcIds().isEmpty()){
            context.setSkipNextAction(true);
        }
        List<CtDataEntity> ctDataEntities = context.getCtSaveArgs().getData();
        // Removal goes through the iterator of the list returned by getData, so that list is
        // changed in place rather than copied.
        Iterator<CtDataEntity> iterator = ctDataEntities.iterator();
        while (iterator.hasNext()) {
            CtDataEntity ctDataEntity =  iterator.next();
            if(!context.getNeedPushSrcIds().contains(ctDataEntity.getSrcBillId())){
                iterator.remove();
            }
        }
    }

    /**
     * Example: bill 7 with any sync log in status A gets the in-progress message. Bill 8 with logs
     * but none in A, and with a downstream link, gets the already-pushed message. Bill 9 with no
     * logs is returned as pushable even if a link exists.
     */
    private Set<Long> findNoPushBills(List<Long> srcBillIds) {
        CtLkDownQueryArgs ctLkDownQueryArgs = new CtLkDownQueryArgs();
        ctLkDownQueryArgs.setsTenantCode(context.getCtSaveArgs().getsTenantCode());
        ctLkDownQueryArgs.setsAccountId(context.getCtSaveArgs().getsAccountId());
        ctLkDownQueryArgs.setsEntityKey(context.getCtSaveArgs().getsEntityKey());
        ctLkDownQueryArgs.setsBillIds(new ArrayList<>(srcBillIds));
        // Collects the source bill ids that already have downstream links for the source tenant,
        // account and entity of this save.
        List<CtBillLk> ctBillLks = CtBillLinkService.getCtDirtBillLkDown(ctLkDownQueryArgs);
        List<Long> hasBillLkSids = new ArrayList<>(16);

        for (CtBillLk ctBillLk : ctBillLks) {
            hasBillLkSids.add(ctBillLk.getSBillId());
        }

        // Sync logs are matched on both the source and target tenant, account and entity, plus the
        // sync type, so logs of other targets do not block.
        SyncQueryArgs syncQueryArgs = SyncQueryArgs.create()
                .addSTenantCode(context.getCtSaveArgs().getsTenantCode())
                .addSAccountId(context.getCtSaveArgs().getsAccountId());
        syncQueryArgs.addSEntityKey(context.getCtSaveArgs().getsEntityKey())
                .addSBillIds(srcBillIds);


        syncQueryArgs
                .addTTenantCode(context.getCtSaveArgs().gettTenantCode())
                .addTAccountId(context.getCtSaveArgs().gettAccountId())
                .addTEntityKey(context.getCtSaveArgs().gettEntityKey());

        syncQueryArgs.setSyncType(context.getCtSaveArgs().getSyncType());

        // Keyed by source bill id; bills without logs are simply absent.
        Map<Long, List<SyncLog>> sSyncLogMaps = CtSyncLogServiceHelper.getTSyncLogMaps(syncQueryArgs);

        String failMessage = String.format(
                ResManager.loadKDString(
                        "已有下游【%s】存在，请勿重复下推",
                        "PushAgainCheckAction_0", "bos-mservice-botp"),
                context.getCtSaveArgs().gettEntityKey());

        String pushIngMsg = ResManager.loadKDString(
                "正在下推中，请稍候。",
                "CtSaveAgainCheckAction_0", "bos-mservice-ctbotp");

        Set<Long> noPushBillIds = new HashSet<>(srcBillIds.size());
        for (Long srcBillId : srcBillIds) {
            List<SyncLog> sSyncLogList = sSyncLogMaps.get(srcBillId);
            if (CollectionUtils.isNotEmpty(sSyncLogList)) {
                // The in-progress status is checked first, so a running push is reported even when
                // a downstream link also exists. A null status would throw NullPointerException.
                if (sSyncLogList.stream().anyMatch(
                        syncLog -> syncLog.getStatus().equals(SyncStatusEnum.A.getStatus()))) {
                    getResultManager().getReporter().addFailId(srcBillId, pushIngMsg);
                } else if (hasBillLkSids.contains(srcBillId)) {
                    getResultManager().getReporter().addFailId(srcBillId, failMessage);
                } else {
                    noPushBillIds.add(srcBillId);
                }
            } else {
                noPushBillIds.add(srcBillId);
            }
        }
        return noPushBillIds;
    }
}
