/*
 * Runs one bill synchronization from a CtSaveArgs request and returns a CtSaveOperationResult. It
 * builds a CtSaveContext, which holds the conversion rule and the target entity type, and a
 * CtSaveResultManager. It then picks an ordered chain of actions from the sync type and the rule
 * flags and runs the chain, with every action sharing that context and manager. Locks are always
 * released in finally. Afterwards the reporters are merged into the result, and a target sync log
 * row is written for each bill. For async requests, per-bill statuses are also posted back to the
 * source side through the API.
 */
package kd.bos.service.ctbotp.save;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.sync.TSyncLogService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.CtConvertRuleCache;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.apiparam.CtUpateSyncResultReq;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.constants.CtSyncLogConst;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.result.CtUpSyncLogResultItem;
import kd.bos.entity.ctbotp.runtime.CtSaveArgs;
import kd.bos.entity.ctbotp.runtime.CtSaveOperationResult;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.BillInfoManage;
import kd.bos.service.ctbotp.save.actions.AbstractCtSaveAction;
import kd.bos.service.ctbotp.save.actions.CtConvertToDynamicObAction;
import kd.bos.service.ctbotp.save.actions.CtCreateSavePlugAction;
import kd.bos.service.ctbotp.save.actions.CtCreateTSyncLogAction;
import kd.bos.service.ctbotp.save.actions.CtInitAction;
import kd.bos.service.ctbotp.save.actions.CtSaveAction;
import kd.bos.service.ctbotp.save.actions.CtSaveAgainCheckAction;
import kd.bos.service.ctbotp.save.actions.CtSaveBillRouteAction;
import kd.bos.service.ctbotp.save.actions.CtSaveCoverCheckAction;
import kd.bos.service.ctbotp.save.actions.CtSaveDataMutexAction;
import kd.bos.service.ctbotp.save.actions.CtSaveFilterAction;
import kd.bos.service.ctbotp.save.actions.CtSaveQueryCtlkAction;
import kd.bos.service.ctbotp.save.actions.CtSaveReverseAction;
import kd.bos.service.ctbotp.save.actions.CtSaveSyncRouteAction;
import kd.bos.service.ctbotp.save.actions.CtSaveTargetMutexAction;
import kd.bos.service.ctbotp.save.batchactions.CtBatchConvertToDynamicObAction;
import kd.bos.service.ctbotp.save.batchactions.CtBatchCreateTSyncLogAction;
import kd.bos.service.ctbotp.save.batchactions.CtBatchInitAction;
import kd.bos.service.ctbotp.save.batchactions.CtBatchSaveAgainCheckAction;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.service.ctbotp.utils.CtDescUtils;
import kd.bos.service.ctbotp.utils.SyncRuleRecUtil;
import kd.bos.util.CollectionUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 单据同步的主流程
 *
 */

public class CtSaveEngine {
    private static final Log log = LogFactory.getLog("CtSaveEngine");
    /**
     * Resource project name passed to ResManager.loadKDString for the localized messages below.
     */
    private static final String BOS_MSERVICE_BOTP = "bos-mservice-ctbotp";
    /**
     * Action chain cached on this engine instance: the create methods build it only when it is
     * null, so later calls on the same instance return the same actions, bound to the context and
     * manager they were first built with.
     */
    private List<AbstractCtSaveAction> pushActions;

    /**
     * Runs ctSave with a freshly constructed, empty CtSaveArgs and discards the returned result.
     */
    public void syncData() {
        CtSaveArgs ctPushArgs = new CtSaveArgs();
        ctSave(ctPushArgs);
    }

    /**
     * 同步推送入口
     *
     */
    public CtSaveOperationResult ctSave(CtSaveArgs args) {
        // The context is created before the try block, so the finally block and the log step can
        // use it even when an action throws.
        log.info("begin ctSave:" + args.getRuleId() + "|" + args.getRuleVerId() + "|" + args.getRuleExtVerId());
        CtSaveOperationResult result = new CtSaveOperationResult();
        //init context
        CtSaveContext context = createContext(args);
        //init result manager
        CtSaveResultManager resultManager = new CtSaveResultManager();

        // Business exceptions and other exceptions are handled differently: only the generic
        // branch marks each bill in the context as failed in the reporter.
        try {
            //检查参数
            checkParams(context, resultManager);
            // Stays null only until createSaveActions returns, and that call is also inside the
            // try.
            List<AbstractCtSaveAction> runAction = null;
            //获取与创建业务动作
            runAction = createSaveActions(context, resultManager);
            //开始逻辑处理
            for (AbstractCtSaveAction action : runAction) {
                // Actions run strictly in list order and communicate only through the shared
                // context and result manager; an exception stops the remaining actions and skips
                // to the catch blocks.
                action.action(); //开始逻辑处理
            }
        } catch (KDBizException exp) {
            // For a KDBizException such as a missing rule, only the overall result is marked
            // failed; no per-bill failure is added, so the log step later uses this JSON message
            // for every log.
            result.setException(true);
            result.setSuccess(false);
            result.setMessage(JSON.toJSONString(exp));
            log.warn(exp);
        } catch (Exception exp) {
            // Any other exception is serialized to JSON as the message, and also recorded against
            // every bill id in the context's bill id map.
            result.setException(true);
            result.setSuccess(false);
            result.setMessage(JSON.toJSONString(exp));
            for (Long id : context.getBillIdMaps().keySet()) {
                resultManager.getReporter().addFailId(id, org.apache.commons.lang3.StringUtils.substring(JSON.toJSONString(exp), 0, 500));
            }
            log.warn(exp);
        } finally {
            //释放并发控制锁
            CtSaveDataMutexAction.releasePushMutex(context.getTargetMainType().getName(), context.getDataMutexKeys());
            // Both releases sit in finally, so the data locks and target locks recorded in the
            // context by the mutex actions are freed on success and failure alike, keyed by the
            // target entity name.
            CtSaveTargetMutexAction.releasePushMutex(context.getTargetMainType().getName(), context.getTargetDataMutexKeys());
        }

        //获得推送结果
        merageResult(result, resultManager, context);

        //生成或更新同步日志（保存结果）
        addOrUpdateTSyncLog(args, context, resultManager, result);

        // By this point the bill numbers are merged and the sync logs are written, even when the
        // actions failed.
        return result;
    }

    /**
     * 回调更新API源单同步记录
     *
     */
    private void callBackUpdateSyncLogs(List<CtUpSyncLogResultItem> ctUpSyncLogResultItems, CtSaveContext context) {
        //非异步同步 或者同步列表为空 则直接return
        if (CollectionUtils.isEmpty(ctUpSyncLogResultItems) || !context.getCtSaveArgs().isAsync()) {
            // Only async requests that have at least one item are posted back; synchronous callers
            // get the statuses from the returned result instead.
            return;
        }
        try {
            //更新回写的同步日志列表（对应此次同步的结果状态）
            CtUpateSyncResultReq ctUpateSyncResultReq = new CtUpateSyncResultReq();
            // Wraps every per-bill result in one request so the source side gets a single batched
            // update.
            ctUpateSyncResultReq.setCtUpSyncLogResultItems(ctUpSyncLogResultItems);
            String result = CtBotpApiUtils.post(context.getCtSaveArgs().getsTenantCode(), context.getCtSaveArgs().getsAccountId(), CtApiUrlEnum.UPDATESSYNCRESULT, SerializationUtils.toJsonString(ctUpateSyncResultReq));
            if (result == null) {
                log.error("调用更新源单同步记录api返回数据为空");
            }
            Map<String, Object> openApiResult = (Map<String, Object>) SerializationUtils.fromJsonString(result, Map.class);
            // The call counts as successful only when errorCode is the string "0"; any other code
            // is just logged.
            if (openApiResult != null && !openApiResult.get("errorCode").equals("0")) {
                log.error("调用更新源单同步记录失败:", openApiResult);
            }
        } catch (Exception e) {
            //捕获目的是为了不影响后续操作
            log.error(e);
        }
    }

    private void checkParams(CtSaveContext context, CtSaveResultManager resultManager) {
        // loadRule returns null for a blank rule id or an unknown rule version, which this turns
        // into a KDBizException handled by ctSave's first catch.
        if (context.getRule() == null) {
            String notFoundMsg = String.format(ResManager.loadKDString("未查询到转换规则，转换规则id：%s", "CtSaveEngine_0", BOS_MSERVICE_BOTP),
                    context.getCtSaveArgs().getRuleId());
            throw new KDBizException(notFoundMsg);
        }
    }

    private void merageResult(CtSaveOperationResult result, CtSaveResultManager resultManager, CtSaveContext context) {
        // The reporter is attached before any early return, so success and fail ids always reach
        // the caller.
        result.setReporter(resultManager.getReporter());
        Set<Long> successIds = new HashSet<>(16);
        // Only target bills that were saved successfully need their numbers, so the database
        // lookup is skipped when there are none.
        if (resultManager != null && resultManager.getReporter() != null && CollectionUtils.isNotEmpty(resultManager.getReporter().getSuccessIds())) {
            successIds = resultManager.getReporter().getSuccessIds();
            //重新加载单据编号
            Map<Long, String> billNoMap = BillInfoManage.loadBillNoFromDB(context.getCtSaveArgs().gettEntityKey(), successIds.toArray());
            // If the lookup returns no numbers, the method returns here, leaving the bill number
            // map, the submit and audit ids, the success flag and the links unset on the result.
            if (MapUtils.isEmpty(billNoMap)) {
                return;
            }
            resultManager.settBillNoMap(billNoMap);
        }
        // Submit and audit ids and the overall success flag come from the target reporter, not
        // from the save reporter.
        result.settBillNoMap(resultManager.gettBillNoMap());
        result.getReporter().addSubmitSuccessIds(resultManager.getTargetReporter().getSubmitSuccessIds());
        result.getReporter().addAuditSuccessIds(resultManager.getTargetReporter().getAuditSuccessIds());
        // Overall success reflects the target reporter only.
        result.setSuccess(resultManager.getTargetReporter().isSuccess());
        filterSetBillLks(result, resultManager, context);
    }

    private void filterSetBillLks(CtSaveOperationResult result, CtSaveResultManager resultManager, CtSaveContext context) {
        // Links are kept only when there is at least one saved target bill; otherwise the result's
        // links are never set.
        if (resultManager == null) {
            return;
        }
        if (resultManager.getReporter() == null) {
            return;
        }
        if (CollectionUtils.isEmpty(resultManager.getReporter().getSuccessIds())) {
            return;
        }
        List<CtBillLk> ctBillLks = resultManager.getCtBillLks();
        List<CtBillLk> ctBillLkList = new ArrayList<>(16);
        Set<Long> successIds = resultManager.getReporter().getSuccessIds();
        // Keeps a link only if its target bill id was saved; for example, with success ids {10,
        // 12} and links for bills 10, 11 and 12, the result gets the links for 10 and 12.
        for (CtBillLk ctBillLk : ctBillLks) {
            if (CollectionUtils.isNotEmpty(successIds) && successIds.contains(ctBillLk.getTBillId())) {
                ctBillLkList.add(ctBillLk);
            }
        }
        result.setCtBillLks(ctBillLkList);
    }

    /**
     * <p>新增/更新目标同步日志</p>
     *
     */
    private void addOrUpdateTSyncLog(CtSaveArgs args, CtSaveContext context, CtSaveResultManager ctSaveResultManager, CtSaveOperationResult ctSaveOperationResult) {
        // A message is only taken when an exception occurred; otherwise per-bill messages come
        // from the reporter's fail ids.
        String errorMsg = null;
        if (ctSaveOperationResult.isException()) {
            errorMsg = ctSaveOperationResult.getMessage();
        }
        // Metadata for the target sync log entity, used to build the update rows below.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(CtSyncLogConst.SYNC_FORMID_T);

        // context中没有同步日志时，先用源单同步日志新增
        List<SyncLog> tSyncLogs = context.gettSyncLogs();
        // When no target logs were created in the context, for example because the chain failed
        // before the log-creating action ran, the request's source logs are stamped with a
        // description and inserted, so each bill still gets a log to update.
        if (CollectionUtils.isEmpty(context.gettSyncLogs())) {
            tSyncLogs = args.getsSyncLogs();
            for (SyncLog syncLog : tSyncLogs) {
                syncLog.setDesc(CtDescUtils.getDesc());
            }
            TSyncLogService.create().addSyncLogs(tSyncLogs);
        }

        //逐个判断每条日志的结果，并收集需要回调更新的同步记录结果
        List<CtUpSyncLogResultItem> ctUpSyncLogResultItems = new ArrayList<>(8);
        List<DynamicObject> dynamicObjects = new ArrayList<>(16);
        // Each log becomes a row keyed by its existing id, so the later update call overwrites
        // that stored log.
        for (SyncLog tSyncLog : tSyncLogs) {
            CtUpSyncLogResultItem ctUpSyncLogResultItem = new CtUpSyncLogResultItem();
            ctUpSyncLogResultItem.setUniqueKey(tSyncLog.getUniqueKey());
            DynamicObject obj = new DynamicObject(mainType);
            obj.set("id", tSyncLog.getId());
            // Tenant and account come from the current request context, not from the request args.
            obj.set("ttenantcode", RequestContext.get().getTenantId());
            obj.set("tAccountId", RequestContext.get().getAccountId());
            Long tbillId = tSyncLog.getTbillId();
            // The number is null for bills missing from the bill number map, such as failed bills.
            String tBillNo = ctSaveResultManager.gettBillNoMap().get(tbillId);
            obj.set("tbillno", tBillNo);
            ctUpSyncLogResultItem.setTbillId(tbillId);
            ctUpSyncLogResultItem.setTbillNo(tBillNo);
            // Statuses are decided per bill only when no exception ended the run.
            if (!ctSaveOperationResult.isException()) {
                Set<Long> successIds = ctSaveResultManager.getReporter().getSuccessIds();
                Set<Long> submitSuccessIds = ctSaveResultManager.getTargetReporter().getSubmitSuccessIds();
                Set<Long> auditSuccessIds = ctSaveResultManager.getTargetReporter().getAuditSuccessIds();
                Map<Long, String> errorIds = ctSaveResultManager.getReporter().getFailIds();
                // A saved bill starts as S and is then downgraded when a required follow-up step
                // failed. For example, with target op "audit", a bill that was submitted but not
                // audited ends as H.
                if (successIds.contains(tbillId)) {
                    //目标单成功
                    obj.set("status", SyncStatusEnum.S.getStatus());
                    ctUpSyncLogResultItem.setStatus(SyncStatusEnum.S.getStatus());
                    // For both "submit" and "audit", a saved but unsubmitted bill gets G; this
                    // check comes first, so a bill that failed submit under "audit" never reaches
                    // the H check.
                    if ((context.getRule().getCtOptionPolicy().getTargetBillOp().equals("submit")
                            || context.getRule().getCtOptionPolicy().getTargetBillOp().equals("audit"))
                            && !submitSuccessIds.contains(tbillId)) {
                        // Fail messages are looked up by the source bill id of the log, not by the
                        // target id.
                        setFailedInfo(errorIds.get(tSyncLog.getSbillId()), obj, SyncStatusEnum.G.getStatus(), ctUpSyncLogResultItem);
                    } else if (context.getRule().getCtOptionPolicy().getTargetBillOp().equals("audit")
                            && !auditSuccessIds.contains(tbillId)) {
                        setFailedInfo(errorIds.get(tSyncLog.getSbillId()), obj, SyncStatusEnum.H.getStatus(), ctUpSyncLogResultItem);
                    }
                } else {
                    //失败
                    setFailedInfo(errorIds.get(tSyncLog.getSbillId()), obj, SyncStatusEnum.F.getStatus(), ctUpSyncLogResultItem);
                }
            } else {
                //失败
                setFailedInfo(errorMsg, obj, SyncStatusEnum.F.getStatus(), ctUpSyncLogResultItem);
            }
            // The timestamp is set on every row, whatever its status.
            obj.set("updatetime", new Date());
            dynamicObjects.add(obj);
            //更新同步记录项
            ctUpSyncLogResultItems.add(ctUpSyncLogResultItem);
        }
        if (CollectionUtils.isNotEmpty(dynamicObjects)) {
            // All rows go in one batch update, and only if at least one log was processed.
            TSyncLogService.create().update(dynamicObjects);
        }
        //回调更新源单同步记录
        callBackUpdateSyncLogs(ctUpSyncLogResultItems, context);
    }

    private void setFailedInfo(String errorMsg, DynamicObject obj, String status, CtUpSyncLogResultItem ctUpSyncLogResultItem) {
        // Fallback text shown in the stored log when no message is available.
        String unknownErrorMsg = ResManager.loadKDString("未知错误，请查看日志", "CtSaveEngine_1", BOS_MSERVICE_BOTP);
        if (StringUtils.isNotBlank(errorMsg)) {
            obj.set("desc_tag", errorMsg);
        } else {
            obj.set("desc_tag", unknownErrorMsg);
        }
        obj.set("status", status);
        ctUpSyncLogResultItem.setStatus(status);
        // The API item gets the raw message, which may be blank, while the stored row always gets
        // text through the fallback above.
        ctUpSyncLogResultItem.setDesc(errorMsg);
    }

    /**
     * 创建context
     *
     */
    private CtSaveContext createContext(CtSaveArgs args) {
        CtSaveContext context = new CtSaveContext();
        context.setCtSaveArgs(args);
        // The target entity is cast to BillEntityType, so tEntityKey must name a bill entity.
        BillEntityType tgtMainType = (BillEntityType) EntityMetadataCache.getDataEntityType(args.gettEntityKey());
        context.setTargetMainType(tgtMainType);
        // 加载转换规则
        CtConvertRuleElement ctConvertRuleElement = loadRule(context);
        context.setRule(ctConvertRuleElement);
        // The re-push check flag is copied into the context for the actions.
        context.setCheckPushAgain(args.isCheckPushAgain());
        return context;
    }

    /**
     * 加载规则
     *
     */
    private CtConvertRuleElement loadRule(CtSaveContext context) {
        CtSaveArgs args = context.getCtSaveArgs();
        // Returns null when there are no args or no rule id, which checkParams then reports.
        if (args == null || StringUtils.isBlank(context.getCtSaveArgs().getRuleId())) {
            return null;
        }
        // The rule is resolved by rule id plus both version ids, turned to strings for the cache
        // lookup.
        CtConvertRuleElement rule = CtConvertRuleCache.loadRuleByVerId(args.getRuleId(), String.valueOf(args.getRuleVerId()), String.valueOf(args.getRuleExtVerId()));
        if (rule == null) {
            return null;
        }
        // Only a rule that was found is recorded by SyncRuleRecUtil.
        SyncRuleRecUtil.updateSyncRuleRec(rule);
        return rule;
    }

    /**
     * 根据参数列表创建动作实例列表
     *
     */
    private List<AbstractCtSaveAction> createSaveActions(CtSaveContext context, CtSaveResultManager ctSaveResultManager) {
        // Picks a chain. Forward batch requests get the batch chain, auto-try requests always get
        // the forward chain, mirror-sync rules with mirror update get the cover chain, other
        // forward requests get the forward chain, and any other sync type gets the reverse chain.
        if (SyncTypeEnum.FORWARD.getValue().equals(context.getCtSaveArgs().getSyncType())) {
            if (context.getCtSaveArgs().isBatchPush()) {
                return createSaveForwardBatchActions(context, ctSaveResultManager);
            } else {
                // Auto-try takes priority over the rule's mirror settings.
                if (context.getCtSaveArgs().isAutoTry()) {
                    return createSaveForwardActions(context, ctSaveResultManager);
                }
                if (context.getRule().isMirrorSync() && context.getRule().isMirrorUpdate()) {
                    return createSaveCoverActions(context, ctSaveResultManager);
                } else {
                    return createSaveForwardActions(context, ctSaveResultManager);
                }
            }
        } else {
            return createSaveReverseActions(context, ctSaveResultManager);
        }
    }

    /**
     * 创建正向推送action
     */
    private List<AbstractCtSaveAction> createSaveForwardActions(CtSaveContext context, CtSaveResultManager ctSaveResultManager) {
        // Forward chain: init, route, source data lock and re-push check come before the target
        // lock and log creation, so duplicates are rejected before the target lock is taken; the
        // plug-in, filter, link query, conversion and bill route then run before the final save.
        if (pushActions == null) {
            pushActions = new ArrayList<>(8);

            pushActions.add(new CtInitAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveSyncRouteAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveDataMutexAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveAgainCheckAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveTargetMutexAction(context, ctSaveResultManager));
            pushActions.add(new CtCreateTSyncLogAction(context, ctSaveResultManager));

            pushActions.add(new CtCreateSavePlugAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveFilterAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveQueryCtlkAction(context, ctSaveResultManager));
            pushActions.add(new CtConvertToDynamicObAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveBillRouteAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveAction(context, ctSaveResultManager));
        }
        return pushActions;
    }

    /**
     * 创建正向批量推送action
     */
    private List<AbstractCtSaveAction> createSaveForwardBatchActions(CtSaveContext context, CtSaveResultManager ctSaveResultManager) {
        // Batch chain: uses the batch init, re-push check, log and conversion actions, and has no
        // target lock, filter or bill route step before the save.
        if (pushActions == null) {
            pushActions = new ArrayList<>(8);

            pushActions.add(new CtBatchInitAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveSyncRouteAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveDataMutexAction(context, ctSaveResultManager));
            pushActions.add(new CtBatchSaveAgainCheckAction(context, ctSaveResultManager));
            pushActions.add(new CtBatchCreateTSyncLogAction(context, ctSaveResultManager));

            pushActions.add(new CtCreateSavePlugAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveQueryCtlkAction(context, ctSaveResultManager));
            pushActions.add(new CtBatchConvertToDynamicObAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveAction(context, ctSaveResultManager));
        }
        return pushActions;
    }

    /**
     * 创建反向推送action
     */
    private List<AbstractCtSaveAction> createSaveReverseActions(CtSaveContext context, CtSaveResultManager ctSaveResultManager) {
        // Reverse chain: has no sync route, re-push check, target lock or link query, and ends
        // with CtSaveReverseAction instead of CtSaveAction.
        if (pushActions == null) {
            pushActions = new ArrayList<>(8);

            pushActions.add(new CtInitAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveDataMutexAction(context, ctSaveResultManager));
            pushActions.add(new CtCreateTSyncLogAction(context, ctSaveResultManager));

            pushActions.add(new CtCreateSavePlugAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveFilterAction(context, ctSaveResultManager));
            pushActions.add(new CtConvertToDynamicObAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveReverseAction(context, ctSaveResultManager));
        }
        return pushActions;
    }

    private List<AbstractCtSaveAction> createSaveCoverActions(CtSaveContext context, CtSaveResultManager ctSaveResultManager) {
        // Cover chain: the same as the forward chain except that CtSaveCoverCheckAction replaces
        // the re-push check between the two lock actions.
        if (pushActions == null) {
            pushActions = new ArrayList<AbstractCtSaveAction>(8);
            pushActions.add(new CtInitAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveSyncRouteAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveDataMutexAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveCoverCheckAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveTargetMutexAction(context, ctSaveResultManager));
            pushActions.add(new CtCreateTSyncLogAction(context, ctSaveResultManager));

            pushActions.add(new CtCreateSavePlugAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveFilterAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveQueryCtlkAction(context, ctSaveResultManager));
            pushActions.add(new CtConvertToDynamicObAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveBillRouteAction(context, ctSaveResultManager));
            pushActions.add(new CtSaveAction(context, ctSaveResultManager));
        }
        return pushActions;
    }

}
