/*
 * When the context asks for a repeat-push check, this step gathers every source bill id from the
 * batch context's first map and queries downstream link records and sync logs for them. It keeps
 * only the ids that may be pushed. A bill with an in-progress sync log fails. A bill with both a
 * sync log and a downstream link also fails. Both kinds of failure go to the result reporter. The
 * surviving ids are stored on the context as the ids to push. An empty result sets the skip flag,
 * so later steps learn the outcome only through the context.
 */
package kd.bos.service.ctbotp.save.batchactions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.ctbotp.sync.SyncQueryArgs;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.service.ctbotp.save.actions.AbstractCtSaveAction;
import kd.bos.servicehelper.CtSyncLogServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 重复下推校验
 */
public class CtBatchSaveAgainCheckAction extends AbstractCtSaveAction {

    private void initVar() {
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public CtBatchSaveAgainCheckAction(CtSaveContext context, CtSaveResultManager ctSaveResultManager) {
        super(context, ctSaveResultManager);
    }

    @Override
    protected void doAction() {
        super.doAction();
        // With the check switched off, neither the need-push ids nor the skip flag is touched
        // here, so they keep whatever earlier steps set.
        if (!context.isCheckPushAgain()) {
            return;
        }
        // 需要加锁的源单单据id集合
        context.getDataMutexBillids();

        // Only the values of this map are used, each a list of source bill ids. The keys are
        // ignored. A null or empty map ends the action without setting need-push ids.
        Map<Long, List<Long>> firstMap = context.getCtSaveBacthContext().getFirstMap();
        if (MapUtils.isEmpty(firstMap)) {
            return;
        }
        // 找出这些单据的id集合
        List<Long> firstSBillIds = new ArrayList<>(16);
        // Lists are concatenated as they are, so an id appearing in several lists is checked and
        // reported once per occurrence, but collapses to one entry in the returned set.
        for (List<Long> ids : firstMap.values()) {
            firstSBillIds.addAll(ids);
        }
        // 校验重复下推
        Set<Long> noPushBillIds = findNoPushBills(firstSBillIds);
        // 需要下推的单据信息
        context.setNeedPushSrcIds(new ArrayList<>(noPushBillIds));
        // Example: if all three collected ids fail, the set is empty, later actions are skipped,
        // and only the failure reports remain.
        if (noPushBillIds.isEmpty()) {
            // 需要处理的单据为空，则跳过未执行的节点
            context.setSkipNextAction(true);
        }
    }

    /**
     * 重复下推判断 -- 单个指定目标实体的判断
     *
     * @param srcBillIds 源单id集合
     * @return 需要下推的源单id集合
     */
    private Set<Long> findNoPushBills(List<Long> srcBillIds) {

        // 查询下游业务单据
        CtLkDownQueryArgs ctLkDownQueryArgs = new CtLkDownQueryArgs();
        // The link query carries only the source tenant, account and entity plus all ids in one
        // call, so links are fetched for the whole batch at once.
        ctLkDownQueryArgs.setsTenantCode(context.getCtSaveArgs().getsTenantCode());
        ctLkDownQueryArgs.setsAccountId(context.getCtSaveArgs().getsAccountId());
        ctLkDownQueryArgs.setsEntityKey(context.getCtSaveArgs().getsEntityKey());
        ctLkDownQueryArgs.setsBillIds(new ArrayList<>(srcBillIds));
        List<CtBillLk> ctBillLks = CtBillLinkService.getCtDirtBillLkDown(ctLkDownQueryArgs);

        // 已拉过的sBillId列表
        List<Long> hasBillLkSids = new ArrayList<>(16);
        for (CtBillLk ctBillLk : ctBillLks) {
            hasBillLkSids.add(ctBillLk.getSBillId());
        }

        // 查询同步日志
        SyncQueryArgs syncQueryArgs = SyncQueryArgs.create().addSTenantCode(context.getCtSaveArgs().getsTenantCode())
                .addSAccountId(context.getCtSaveArgs().getsAccountId()); // 源单
        syncQueryArgs.addSEntityKey(context.getCtSaveArgs().getsEntityKey()).addSBillIds(srcBillIds);
        syncQueryArgs.addTTenantCode(context.getCtSaveArgs().gettTenantCode())
                .addTAccountId(context.getCtSaveArgs().gettAccountId()) // 目标单
                .addTEntityKey(context.getCtSaveArgs().gettEntityKey());
        syncQueryArgs.setSyncType(context.getCtSaveArgs().getSyncType());

        // Logs are filtered on source keys, target keys and sync type, so only logs toward this
        // target entity count. They are then looked up per source bill id below.
        Map<Long, List<SyncLog>> sSyncLogMaps = CtSyncLogServiceHelper.getTSyncLogMaps(syncQueryArgs);
        // The repeat-push message names the target entity key.
        String failMessage = String.format(ResManager.loadKDString("已有下游【%s】存在，请勿重复下推",
                "PushAgainCheckAction_0", "bos-mservice-botp"), context.getCtSaveArgs().gettEntityKey());
        String pushIngMsg = ResManager.loadKDString("正在下推中，请稍候。", "CtSaveAgainCheckAction_0",
                "bos-mservice-ctbotp");
        Set<Long> noPushBillIds = new HashSet<>(srcBillIds.size());
        for (Long srcBillId : srcBillIds) {
            // 源单对应的同步日志
            List<SyncLog> sSyncLogList = sSyncLogMaps.get(srcBillId);
            // A bill without any sync log skips this branch and is added to the push list below.
            if (CollectionUtils.isNotEmpty(sSyncLogList)) {
                // An in-progress log (status of SyncStatusEnum.A) is checked first, so such a bill
                // fails with the pushing message even when it also has a downstream link.
                boolean ingStatus = sSyncLogList.stream()
                        .anyMatch(a -> a.getStatus().equals(SyncStatusEnum.A.getStatus()));
                if (ingStatus) {
                    // 正在下推中，失败
                    getResultManager().getReporter().addFailId(srcBillId, pushIngMsg);
                    continue;
                }
                // Downstream links are consulted only for bills that already have sync logs. A
                // bill with a link but no log still goes to the push list. contains scans the list
                // linearly for each id.
                if (hasBillLkSids.contains(srcBillId)) {
                    // 存在下游，失败
                    getResultManager().getReporter().addFailId(srcBillId, failMessage);
                    continue;
                }
                // 不在下推中且下游不存在，则创建同步日志执行
                noPushBillIds.add(srcBillId);
                continue;
            }

            // 无同步日志，则创建同步日志执行
            noPushBillIds.add(srcBillId);
        }
        return noPushBillIds;
    }
}
