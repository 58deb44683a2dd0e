/*
 * Writes and then finalizes sync log records after a push. afterConvert opens a new transaction
 * and runs two steps in order. addSSyncLog creates one failed-status record per source bill, or
 * per link record for reverse syncs, unless records already exist, and stores them in the result
 * manager. updateSSyncLog then sets each record's final status, target bill number and error text
 * from the operation result. Both steps read the same logs through a shared fallback: the
 * operation result's logs first, the result manager's otherwise.
 */
package kd.bos.service.ctbotp.convert;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.ctbotp.sync.SSyncLogService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.CtConvertRuleCache;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.constants.CtSyncLogConst;
import kd.bos.entity.ctbotp.constants.LkSyncStatusEnum;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkUpQueryArgs;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.utils.CtDescUtils;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 上下游转化引擎
 */
public class CtConvertEngineAbstract {


    private static final Log log = LogFactory.getLog(CtConvertEngineAbstract.class);
    private static final String BOS_MSERVICE_BOTP = "bos-mservice-ctbotp";

    /**
     * A null resultManager means there is nothing to log, and the method returns before any
     * transaction is opened.
     */
    public void afterConvert(CtConvertResultManager resultManager, CtConvertOperationResult ctConvertOperationResult, CtPushArgs pushArgs){

        if (resultManager == null) {
            return;
        }
        // requiresNew keeps the log writes apart from the caller's transaction. An error in either
        // step marks this transaction for rollback, so both steps are undone together, and it is
        // only logged, not rethrown.
        TXHandle h = TX.requiresNew();
        try {
            // 添加日志
            addSSyncLog(resultManager,ctConvertOperationResult,pushArgs);

            // 更新日志
            updateSSyncLog(resultManager,ctConvertOperationResult,pushArgs);
        } catch (Throwable e) {
            h.markRollback();
            log.error(e);
        } finally {
            h.close();
        }
    }

    /**
     * Builds the initial log records with status F and saves them through SSyncLogService. It
     * keeps them on the result manager so updateSSyncLog can find them by id.
     */
    private void addSSyncLog(CtConvertResultManager resultManager, CtConvertOperationResult ctConvertOperationResult, CtPushArgs pushArgs){

        Set<Object> sbillIdSet = resultManager.getSbillIdSet();

        List<SyncLog> sSyncLogs = new ArrayList<>(sbillIdSet.size());
        List<Long> ids = new ArrayList<>(sbillIdSet.size());
        CtConvertRuleElement rule = CtConvertRuleCache.loadRule(pushArgs.getRuleId());

        // Only Long ids are kept; source ids of any other type are dropped from both branches
        // below.
        for (Object billId : sbillIdSet) {
            if (billId instanceof Long) {
                ids.add((Long) billId);
            }
        }
        // Logs already attached to the result or the manager mean this push has been logged, so
        // returning here avoids duplicate records; updateSSyncLog will then use those same logs.
        List<SyncLog> syncLogs = ctConvertOperationResult.getsSyncLogs();
        if(CollectionUtils.isEmpty(syncLogs)){
            syncLogs = resultManager.getsSyncLogs();
        }
        if(syncLogs != null && syncLogs.size() > 0){ // 如果已生成,不重新生成
            return;
        }
        // Reverse sync logs each link found for the source bills, with the sides swapped: the
        // link's target tenant, account, entity and bill become the log's source, and the link's
        // source side becomes the log's target. For example, a link with source bill 10 and target
        // bill 20 gives a log with sbillId 20 and tbillId 10.
        if (SyncTypeEnum.REVERSE.getValue().equals(pushArgs.getSyncType())){
            // 如果是反向同步,查询出所有依赖关系生成日志
            CtLkUpQueryArgs ctLkUpQueryArgs = new CtLkUpQueryArgs();
            ctLkUpQueryArgs.settTenantCode(RequestContext.get().getTenantCode());
            ctLkUpQueryArgs.settAccountId(RequestContext.get().getAccountId());
            ctLkUpQueryArgs.settEntityKey(pushArgs.getSourceEntityNumber());
            ctLkUpQueryArgs.settBillIds(new ArrayList<>(ids));
            List<CtBillLk> ctBillLks = CtBillLinkService.getCtDirtBillLkUp(ctLkUpQueryArgs);
            for(CtBillLk ctBillLk : ctBillLks){
                SyncLog sSyncLog = new SyncLog();
                sSyncLog.setUniqueKey(ID.genStringId());
                sSyncLog.setStenantCode(ctBillLk.gettTenantCode());
                sSyncLog.setsAccountId(ctBillLk.gettAccountId());
                sSyncLog.setsEntityKey(ctBillLk.gettEntityKey());
                sSyncLog.setSbillId(ctBillLk.getTBillId());
                // The bill number is looked up by the link's target bill id, which is this log's
                // source bill.
                sSyncLog.setSbillNo(resultManager.getsBillNoMap().get(ctBillLk.getTBillId()));
                sSyncLog.setRulename(rule.getName().getLocaleValue());
                sSyncLog.setTtenantCode(ctBillLk.getsTenantCode());
                sSyncLog.settAccountId(ctBillLk.getsAccountId());
                sSyncLog.settEntityKey(ctBillLk.getsEntityKey());
                sSyncLog.setTbillId(ctBillLk.getSBillId());
                sSyncLog.setStatus(SyncStatusEnum.F.getStatus());
                sSyncLog.setRuleId(pushArgs.getRuleId());
                sSyncLog.setId(DBServiceHelper.genGlobalLongId());
                sSyncLog.setCreateTime(new Date());
                sSyncLog.setSyncType(pushArgs.getSyncType());
                sSyncLog.setDesc(CtDescUtils.getDesc());
                sSyncLog.setLkSyncStatus(LkSyncStatusEnum.F.getStatus());
                if(pushArgs.getRootJobId() != null){
                    sSyncLog.setRootJobId(pushArgs.getRootJobId());
                }
                sSyncLog.setSourceOperate(pushArgs.getSourceOperate());
                sSyncLog.setOpUser(RequestContext.get().getCurrUserId());
                sSyncLogs.add(sSyncLog);
            }
        }else{
            // With no Long source ids, one generated id is added so a single record is still
            // written; its bill number lookup then finds nothing.
            if (ids.size() == 0) {
                ids.add(DBServiceHelper.genGlobalLongId());
            }
            for (Long sBillId : ids) {
                SyncLog sSyncLog = new SyncLog();
                sSyncLog.setUniqueKey(ID.genStringId());
                sSyncLog.setStenantCode(RequestContext.get().getTenantCode());
                log.info("上下文中的tenantId:"+RequestContext.get().getTenantId());
                log.info("上下文中的tenantCode:"+RequestContext.get().getTenantCode());
                log.info("下推参数中的stenantcode:"+pushArgs.getsTenantCode());
                sSyncLog.setsAccountId(RequestContext.get().getAccountId());
                sSyncLog.setsEntityKey(pushArgs.getSourceEntityNumber());
                sSyncLog.setSbillId(sBillId);
                sSyncLog.setSbillNo(resultManager.getsBillNoMap().get(sBillId));
                sSyncLog.setTtenantCode(pushArgs.gettTenantCode());
                sSyncLog.settAccountId(pushArgs.gettAccountId());
                sSyncLog.settEntityKey(pushArgs.getTargetEntityNumber());
                // 初始为失败,同步成功后再更新
                sSyncLog.setStatus(SyncStatusEnum.F.getStatus());
                sSyncLog.setRuleId(pushArgs.getRuleId());
                sSyncLog.setId(ID.genLongId());
                sSyncLog.setCreateTime(new Date());
                sSyncLog.setSyncType(pushArgs.getSyncType());
                sSyncLog.setRulename(rule.getName().getLocaleValue());
                sSyncLog.setDesc(CtDescUtils.getDesc());
                sSyncLog.setLkSyncStatus(LkSyncStatusEnum.F.getStatus());
                if(pushArgs.getRootJobId() != null){
                    sSyncLog.setRootJobId(pushArgs.getRootJobId());
                }
                sSyncLog.setSourceOperate(pushArgs.getSourceOperate());
                sSyncLog.setOpUser(RequestContext.get().getCurrUserId());
                sSyncLogs.add(sSyncLog);
            }
        }
        // Records are inserted before setsSyncLogs, so the manager holds these logs only once the
        // insert call has returned.
        SSyncLogService.create().addSyncLogs(sSyncLogs);

        resultManager.setsSyncLogs(sSyncLogs);
        // When the operation failed with a message but the manager's reporter holds no failures,
        // the message is recorded against the first id so that the failure is tied to a bill.
        if(!ctConvertOperationResult.isSuccess()
                && resultManager.getReporter().getFailIds().isEmpty()&& StringUtils.isNotEmpty(ctConvertOperationResult.getMessage())){
            resultManager.getReporter().addFailId(ids.get(0), ctConvertOperationResult.getMessage());
        }
    }

    /**
     * Each record becomes a sync log entity carrying its id and the fields to change. Records are
     * judged against the operation result's reporter and the target operation, and all collected
     * entities are written in one update call.
     */
    private void updateSSyncLog(CtConvertResultManager resultManager, CtConvertOperationResult ctConvertOperationResult, CtPushArgs pushArgs){

        // The overall message becomes the error text only for exceptions; otherwise per-bill
        // messages from the reporter are used.
        String errorMsg = null;
        if(ctConvertOperationResult.isException()){
            errorMsg = ctConvertOperationResult.getMessage();
        }
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(CtSyncLogConst.SYNC_FORMID_S);
        List<DynamicObject> dynamicObjects = new ArrayList<>();
        List<SyncLog> syncLogs = ctConvertOperationResult.getsSyncLogs();
        if(CollectionUtils.isEmpty(ctConvertOperationResult.getsSyncLogs())){
            syncLogs = resultManager.getsSyncLogs();
        }
        for (SyncLog sSyncLog : syncLogs) {
            // Bills in the no-update set keep what the initial insert wrote, status F included.
            if(resultManager.getNoUpdateLogBillSet().contains(sSyncLog.getSbillId())){
                continue; // 如果是跳过的日志,不用更新
            }
            DynamicObject obj = new DynamicObject(mainType);
            obj.set("id", sSyncLog.getId());
            obj.set("rulename", sSyncLog.getRulename());// 更新规则名称
            Long sbillId = sSyncLog.getSbillId();
            Long tbillId = sSyncLog.getTbillId();
            obj.set("updatetime", new Date());
            // The target bill number is set only when the manager has a number map, and it is
            // looked up by the log's target bill id.
            if(MapUtils.isNotEmpty(resultManager.gettBillNoMap())){
                obj.set("tbillno", resultManager.gettBillNoMap().get(tbillId)); // 更新目标单据编号
            }

            if(ctConvertOperationResult.isException()){
                //有异常整批都是失败.
                obj.set("desc_tag", errorMsg);
                obj.set("status", SyncStatusEnum.F.getStatus());
                obj.set("lksyncstatus", LkSyncStatusEnum.F.getStatus());
                dynamicObjects.add(obj);
            }else{
                // Success is judged by target bill id, while failure messages are keyed by source
                // bill id.
                Set<Long> successIds = ctConvertOperationResult.getReporter().getSuccessIds();
                Set<Long> submitSuccessIds = ctConvertOperationResult.getReporter().getSubmitSuccessIds();
                Set<Long> auditSuccessIds = ctConvertOperationResult.getReporter().getAuditSuccessIds();
                Map<Long, String> errorIds = ctConvertOperationResult.getReporter().getFailIds();
                // 成功
                if(successIds.contains(tbillId)){
                    obj.set("status", SyncStatusEnum.S.getStatus());
                    obj.set("lksyncstatus", LkSyncStatusEnum.S.getStatus());
                    dynamicObjects.add(obj);
                }else{ // 失败
                    // Example: with tbillId 2001 absent from successIds and no entry for sbillId 5
                    // in failIds, desc_tag becomes the overall result message and both statuses
                    // are F.
                    String errMsg = errorIds.get(sbillId);
                    if(StringUtils.isEmpty(errMsg)){
                        errMsg = ctConvertOperationResult.getMessage();
                    }
                    obj.set("desc_tag", errMsg);
                    obj.set("status", SyncStatusEnum.F.getStatus());
                    obj.set("lksyncstatus", LkSyncStatusEnum.F.getStatus());
                    dynamicObjects.add(obj);
                    continue;
                }
                // 提交
                if(pushArgs.getTargetBillOp().equals("submit") || pushArgs.getTargetBillOp().equals("audit")){
                    if(!submitSuccessIds.contains(tbillId)){
                        obj.set("status", SyncStatusEnum.G.getStatus());
                        obj.set("desc_tag", errorIds.get(sbillId));
                        continue;
                    }
                }
                // 审核
                if(pushArgs.getTargetBillOp().equals("audit")){
                    if(!auditSuccessIds.contains(tbillId)){
                        obj.set("status", SyncStatusEnum.H.getStatus());
                        obj.set("desc_tag", errorIds.get(sbillId));
                        continue;
                    }
                }
            }
        }
        // The update runs without its own transaction, inside the one opened by afterConvert, and
        // is skipped when every record was in the no-update set.
        if(CollectionUtils.isNotEmpty(dynamicObjects)){
            SSyncLogService.create().updateNoTx(dynamicObjects);
        }
    }
}
