/*
 * Sorts the incoming bill data into cover updates and new additions, then removes from the
 * need-push list the source bills that cannot be added. Only for forward sync, bills flagged for
 * cover record a mapping from their entity id to their source id. The other bills are checked for
 * existing downstream links and, if linked, are reported and dropped. Remaining need-push ids with
 * a target sync log in status A are also reported and dropped. Cover targets are marked for the
 * later mutex check, and an empty need-push list makes the chain skip the next actions.
 */
package kd.bos.service.ctbotp.save.actions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.ctbotp.sync.SyncQueryArgs;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.servicehelper.CtSyncLogServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 覆盖检查
 *
 */
public class CtSaveCoverCheckAction extends AbstractCtSaveAction{


    private void initVar() {
    }

    public CtSaveCoverCheckAction(CtSaveContext context, CtSaveResultManager ctSaveResultManager) {
        super(context, ctSaveResultManager);
    }

    @Override
    protected void doAction() {
        super.doAction();
        //处理重复下推的情况
        List<Long> coverIds = new ArrayList<>();
        List<Long> addIds = new ArrayList<>();
        for (CtDataEntity ctDataEntity : context.getCtSaveArgs().getData()) {
            //仅处理正向同步的数据
            if(SyncTypeEnum.FORWARD.getValue().equals(context.getCtSaveArgs().getSyncType())){
                //真正执行覆盖更新的单据
                if(ctDataEntity.isConver()){
                    coverIds.add(ctDataEntity.getSrcBillId());
                    // The entity id is stored as the key and its source bill id as the value. A
                    // cover bill skips the add path, so it is never checked for existing links.
                    context.getCoverTargetSourceMap().put(ctDataEntity.getId(),ctDataEntity.getSrcBillId());
                    continue;
                }
                //非覆盖更新单据
                addIds.add(ctDataEntity.getSrcBillId());
            }
        }

        //判断非覆盖更新单据是否是重复下推
        Set<Long> hasDownBills = getHasDownBills(addIds);
        if(CollectionUtils.isNotEmpty(hasDownBills)){
            for (Long id : hasDownBills){
                //已有下游单的源单记录错误信息
                String errMsg = ResManager.loadKDString("协同规则开启了镜像更新，目标系统执行新增单据时，在源系统查询没有下游单，目标系统查到已有下游单据，不再新增。",
                        "CtSaveCoverCheckAction_0", "bos-mservice-ctbotp", new Object[0]);
                // The failure is recorded whether or not the id is still in the need-push list.
                this.getResultManager().getReporter().addFailId(id,errMsg);
                // 从待下推记录里面删除掉。后续动作都取消掉
                if(CollectionUtils.isNotEmpty(context.getNeedPushSrcIds())){
                    // id is a Long, so List.remove(Object) runs and drops the first equal element
                    // rather than treating id as an index.
                    context.getNeedPushSrcIds().remove(id);
                }
            }
        }

        //是否处于正在同步的单据 正在同步则肯定不重复下推
        Set<Long> syncIngBillIds = findSyncIngBills(context.getNeedPushSrcIds());
        if(CollectionUtils.isNotEmpty(syncIngBillIds)){
            for (Long id : syncIngBillIds){
                // 从待下推记录里面删除掉。后续动作都取消掉
                if(CollectionUtils.isNotEmpty(context.getNeedPushSrcIds()) && context.getNeedPushSrcIds().contains(id)){
                    context.getNeedPushSrcIds().remove(id);
                }
            }
        }


        //标记下哪些目标数据需要接下来进行互斥性检验
        if (CollectionUtils.isNotEmpty(coverIds)) {
            // Marks every key of the cover map, that is the data entity ids of cover bills, not
            // the source ids gathered in coverIds.
            context.setPreDataTargetMutexBillIds(new ArrayList<>(context.getCoverTargetSourceMap().keySet()));
        }

        if (CollectionUtils.isEmpty(context.getNeedPushSrcIds())) {
            context.setSkipNextAction(true);
        }
    }

    /**
     * Returns the source ids that appear in at least one downstream link row. An id with several
     * links appears once.
     */
    private Set<Long> getHasDownBills(List<Long> srcBillIds){
        CtLkDownQueryArgs ctLkDownQueryArgs = new CtLkDownQueryArgs();
        ctLkDownQueryArgs.setsTenantCode(context.getCtSaveArgs().getsTenantCode());
        ctLkDownQueryArgs.setsAccountId(context.getCtSaveArgs().getsAccountId());
        ctLkDownQueryArgs.setsEntityKey(context.getCtSaveArgs().getsEntityKey());
        ctLkDownQueryArgs.setsBillIds(new ArrayList<>(srcBillIds));
        List<CtBillLk> ctBillLks = CtBillLinkService.getCtDirtBillLkDown(ctLkDownQueryArgs);
        Set<Long> hasBillLkSids = new HashSet<>(ctBillLks.size());
        for (CtBillLk ctBillLk : ctBillLks) {
            hasBillLkSids.add(ctBillLk.getSBillId());
        }
        return hasBillLkSids;
    }

    /**
     * Unlike the again-check, a bill with no logs, or with logs only in other statuses, is not
     * reported here; only a status A log marks it. Example: for ids 5 and 6 where only 6 has a
     * status A log, the method returns {6} and reports 6 with the retry-later message.
     */
    private Set<Long> findSyncIngBills(List<Long> srcBillIds) {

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
        //下推还需要判断是否单据是否正在同步
        Map<Long, List<SyncLog>> sSyncLogMaps = CtSyncLogServiceHelper.getTSyncLogMaps(syncQueryArgs);

        String pushIngMsg = ResManager.loadKDString(
                "目标系统有状态是同步中的记录，请稍候重试。",
                "CtSaveCoverCheckAction_1",
                "bos-mservice-ctbotp", new Object[0]);
        Set<Long> syncIngBillIds = new HashSet<>(srcBillIds.size());
        for (Long srcBillId : srcBillIds) {
            List<SyncLog> sSyncLogList = sSyncLogMaps.get(srcBillId);
            if(CollectionUtils.isNotEmpty(sSyncLogList)
                    && sSyncLogList.stream().anyMatch(syncLog -> syncLog.getStatus().equals(SyncStatusEnum.A.getStatus()))){
                this.getResultManager().getReporter().addFailId(srcBillId,pushIngMsg);
                syncIngBillIds.add(srcBillId);
            }
        }
        return syncIngBillIds;
    }

}
