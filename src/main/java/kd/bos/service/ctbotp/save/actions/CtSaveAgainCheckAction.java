/*
 * Narrows the mutex-locked source bills to those that may be pushed again. It queries downstream
 * bill links and target-side sync logs for the same source tenant, account and entity. Each bill
 * is then either reported as failed, because a log is still in status A or because a downstream
 * link already exists, or kept. The kept ids become the context's need-push list, and an empty
 * result tells the chain to skip the following actions.
 */
package kd.bos.service.ctbotp.save.actions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.ctbotp.sync.SyncQueryArgs;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.servicehelper.CtSyncLogServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 重推检查
 *
 */
public class CtSaveAgainCheckAction extends AbstractCtSaveAction{


    private void initVar() {
    }

    public CtSaveAgainCheckAction(CtSaveContext context, CtSaveResultManager ctSaveResultManager) {
        super(context, ctSaveResultManager);
    }

    @Override
    protected void doAction() {
        super.doAction();
        List<Long> srcBillIds = context.getDataMutexBillids();
        //只处理没有下推的单据
        Set<Long> noPushBillIds = findNoPushBills(srcBillIds);
        // The list is set even when empty, replacing any earlier value.
        context.setNeedPushSrcIds(noPushBillIds.stream().collect(Collectors.toList()));
        if (noPushBillIds.isEmpty()) {
            context.setSkipNextAction(true);
        }
    }

    /**
     * Each bill is decided in this order. With no sync log at all it is allowed without looking at
     * links. With any log in status A it fails with the in-progress message. Otherwise an existing
     * downstream link makes it fail with the duplicate-push message; without one it is allowed.
     * Example: for ids 1, 2 and 3, suppose 1 has a status A log, 2 has a log in another status
     * plus a link, and 3 has no log but a link. Then 1 and 2 fail and only 3 is kept.
     */
    private Set<Long> findNoPushBills(List<Long> srcBillIds) {
        CtLkDownQueryArgs ctLkDownQueryArgs = new CtLkDownQueryArgs();
        ctLkDownQueryArgs.setsTenantCode(context.getCtSaveArgs().getsTenantCode());
        ctLkDownQueryArgs.setsAccountId(context.getCtSaveArgs().getsAccountId());
        ctLkDownQueryArgs.setsEntityKey(context.getCtSaveArgs().getsEntityKey());
        // The query arguments receive a copy, not the context's own list.
        ctLkDownQueryArgs.setsBillIds(new ArrayList<>(srcBillIds));
        List<CtBillLk> ctBillLks = CtBillLinkService.getCtDirtBillLkDown(ctLkDownQueryArgs);
        List<Long> hasBillLkSids = new ArrayList<>(16);
        for (CtBillLk ctBillLk : ctBillLks) {
            hasBillLkSids.add(ctBillLk.getSBillId());
        }
        SyncQueryArgs syncQueryArgs = SyncQueryArgs.create()
                .addSTenantCode(context.getCtSaveArgs().getsTenantCode())
                .addSAccountId(context.getCtSaveArgs().getsAccountId());
        syncQueryArgs
                .addSEntityKey(context.getCtSaveArgs().getsEntityKey())
                .addSBillIds(srcBillIds);
        syncQueryArgs
                .addTTenantCode(context.getCtSaveArgs().gettTenantCode())
                .addTAccountId(context.getCtSaveArgs().gettAccountId())
                .addTEntityKey(context.getCtSaveArgs().gettEntityKey());
        syncQueryArgs.setSyncType(context.getCtSaveArgs().getSyncType());
        //下推还需要判断是否单据是否正在下推
        Map<Long, List<SyncLog>> sSyncLogMaps = CtSyncLogServiceHelper.getTSyncLogMaps(syncQueryArgs);
        // The duplicate message names the target entity key. Both messages are loaded once,
        // outside the loop.
        String failMessage = String.format(ResManager.loadKDString(
                "已有下游【%s】存在，请勿重复下推",
                "PushAgainCheckAction_0", "bos-mservice-botp", new Object[0]),
                context.getCtSaveArgs().gettEntityKey());
        String pushIngMsg = ResManager.loadKDString(
                        "正在下推中，请稍候。",
                        "CtSaveAgainCheckAction_0",
                "bos-mservice-ctbotp", new Object[0]);
        // A set, so a source id listed twice in the input is kept only once.
        Set<Long> noPushBillIds = new HashSet<>(srcBillIds.size());
        for (Long srcBillId : srcBillIds) {
            List<SyncLog> sSyncLogList = sSyncLogMaps.get(srcBillId);

            //同步日志中不存在的我们就直接允许了
            if(CollectionUtils.isNotEmpty(sSyncLogList)){
                if(sSyncLogList.stream().anyMatch(syncLog -> syncLog.getStatus().equals(SyncStatusEnum.A.getStatus()))){
                    this.getResultManager().getReporter().addFailId(srcBillId,pushIngMsg);
                }else if(hasBillLkSids.contains(srcBillId)) {
                    //已下推
                    this.getResultManager().getReporter().addFailId(srcBillId,failMessage);
                } else {
                    noPushBillIds.add(srcBillId);
                }

            }else{
                noPushBillIds.add(srcBillId);
            }
        }
        return noPushBillIds;
    }
}
