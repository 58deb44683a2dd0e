/*
 * Runs a sync request in the source tenant: loads the rule, turns the request into push arguments
 * (a reverse push goes from the rule's target form back to its source form, with the header field
 * maps turned round), picks the engine the request asks for, runs the engine's actions in order
 * for each rule until one tells the rule to skip the rest (or the push to skip the next rules),
 * releases the source bills' locks, lets the engine write the sync logs, and answers what the
 * target's save answered, with the bills refused on the way.
 */
package kd.bos.service.ctbotp.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.CtConvertRuleCache;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.CtFieldConvertType;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtReportManager;
import kd.bos.entity.ctbotp.runtime.CtSaveOperationResult;
import kd.bos.entity.ctbotp.runtime.CtSyncArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.service.ctbotp.convert.CtBatchConvertEngineImpl;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertCoverEngineImpl;
import kd.bos.service.ctbotp.convert.CtConvertEngineImpl;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.CtConvertReverseEngineImpl;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.CtSingleRuleResultManager;
import kd.bos.service.ctbotp.convert.ICtConvertEngineService;
import kd.bos.service.ctbotp.convert.actions.AbstractCtConvertAction;
import kd.bos.service.ctbotp.convert.actions.CtDataMutexAction;

/**
 * 跨租户同步引擎
 */
public class CtSyncEngine {

    /**
     * Loads the rule, builds the context, runs each rule's actions through the chosen engine,
     * always releases the push locks, then copies the report into the answer. An unknown rule id
     * throws before any lock is taken.
     */
    public CtSaveOperationResult ctSync(CtSyncArgs args) {
        CtConvertRuleElement rule = CtConvertRuleCache.loadRule(args.getRuleId());
        if (rule == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("未查询到转换规则，转换规则id：%s", "CtSyncEngine_0",
                "bos-mservice-ctbotp"), args.getRuleId()));
        }
        // Only the exact REVERSE value means reverse. Anything else, null included, runs forward,
        // and createContext rewrites it to FORWARD.
        boolean reverse = SyncTypeEnum.REVERSE.getValue().equals(args.getSyncType());
        CtConvertContext context = createContext(args, rule, reverse);
        // Precedence is reverse, then cover, then batch, then plain. A reverse request with cover
        // set still gets the reverse engine.
        ICtConvertEngineService engine = reverse ? new CtConvertReverseEngineImpl() : args.isCover() ? new CtConvertCoverEngineImpl()
            : args.isBatchPush() ? new CtBatchConvertEngineImpl() : new CtConvertEngineImpl();
        CtConvertResultManager resultManager = new CtConvertResultManager();
        CtConvertOperationResult operationResult = resultManager.getCtConvertOperationResult();
        try {
            // createContext always supplies a single rule, so this loop runs once; skipNextRule
            // could only cut off a longer list.
            for (CtConvertRuleElement ruleElement : context.getConvertRuleElements()) {
                CtSingleRuleContext ruleContext = new CtSingleRuleContext(context, ruleElement);
                // A new rule result manager per rule, so an action's skip flag never carries into
                // the next rule.
                CtSingleRuleResultManager ruleResultManager = new CtSingleRuleResultManager(resultManager);
                for (AbstractCtConvertAction action : engine.createActions(context, resultManager, ruleContext)) {
                    action.init(ruleContext, ruleResultManager, null);
                    action.action();
                    // Once an action asks to skip, the rule's remaining actions do not run.
                    if (ruleResultManager.isSkipNextAction()) {
                        break;
                    }
                }
                if (resultManager.isSkipNextRule()) {
                    break;
                }
            }
        } catch (RuntimeException e) {
            operationResult.setException(true);
            operationResult.setMessage(e.getMessage());
            engine.afterConvert(resultManager, operationResult, args);
            throw e;
        } finally {
            // Runs on success and failure alike. For a reverse sync the source entity number is
            // the rule's target form, matching the bills actually locked.
            CtDataMutexAction.releasePushMutex(context.getSourceEntityNumber(), resultManager.getDataMutexSrcBillIds());
        }
        CtReportManager reporter = resultManager.getReporter();
        operationResult.setReporter(reporter);
        operationResult.setException(reporter.isException());
        operationResult.setMessage(reporter.getErrorMsg());
        // Success needs both no exception and an empty fail list. For example, one refused bill
        // gives success false with exception false.
        operationResult.setSuccess(!reporter.isException() && reporter.getFailIds().isEmpty());
        // The logs are set before afterConvert because the engine writes them from the operation
        // result.
        operationResult.setsSyncLogs(resultManager.getsSyncLogs());
        engine.afterConvert(resultManager, operationResult, args);
        // The answer copies the outcome, plus the target bill numbers and the links collected
        // during the run.
        CtSaveOperationResult result = new CtSaveOperationResult();
        result.setSuccess(operationResult.isSuccess());
        result.setException(operationResult.isException());
        result.setMessage(operationResult.getMessage());
        result.setReporter(reporter);
        result.settBillNoMap(resultManager.gettBillNoMap());
        result.setCtBillLks(resultManager.getCtBillLks());
        return result;
    }

    /**
     * 由请求与规则构造下推参数与上下文
     */
    private static CtConvertContext createContext(CtSyncArgs args, CtConvertRuleElement rule, boolean reverse) {
        // args is changed in place, and the caller's object carries these values afterwards.
        args.setSyncType(reverse ? SyncTypeEnum.REVERSE.getValue() : SyncTypeEnum.FORWARD.getValue());
        args.setRuleVerId(rule.getCurrentVerId());
        args.setRuleExtVerId(rule.getExtVerId());
        // Reverse swaps forms, tenants and data centres. The source tenant and account always come
        // from the current request.
        args.setSourceEntityNumber(reverse ? rule.getTargetEntityNumber() : rule.getSourceEntityNumber());
        args.setTargetEntityNumber(reverse ? rule.getSourceEntityNumber() : rule.getTargetEntityNumber());
        args.setsTenantCode(RequestContext.get().getTenantId());
        args.setsAccountId(RequestContext.get().getAccountId());
        args.settTenantCode(reverse ? rule.getSourceTenant() : rule.getTargetTenant());
        args.settAccountId(reverse ? rule.getSourceDataCenter() : rule.getTargetDataCenter());
        // A target operation given by the caller is kept; only a blank one falls back to the
        // rule's policy.
        if (StringUtils.isBlank(args.getTargetBillOp())) {
            args.setTargetBillOp(rule.getCtOptionPolicy().getTargetBillOp());
        }
        // Always overwritten from the rule's push-one-time flag, whatever the caller sent.
        args.setCheckPushAgain(rule.getCtOptionPolicy().isPushOneTime());
        List<ListSelectedRow> rows = new ArrayList<>();
        // Each bill id becomes one selected row; an empty id list yields no rows.
        for (Long billId : args.getBillIds()) {
            rows.add(new ListSelectedRow(billId));
        }
        args.setSelectedRows(rows);
        CtConvertContext context = new CtConvertContext();
        context.setCtPushArgs(args);
        context.setInputArgs(args);
        context.setSourceEntityNumber(args.getSourceEntityNumber());
        context.setTargetEntityNumber(args.getTargetEntityNumber());
        // Metadata is loaded from the already-swapped numbers, so on reverse the source type is
        // the rule's target form.
        context.setSourceMainType((BillEntityType) EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber()));
        context.setTargetMainType((BillEntityType) EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber()));
        context.setCheckPushAgain(args.isCheckPushAgain());
        // reverse must run after both main types are set, because it reads their properties.
        context.setConvertRuleElements(Collections.singletonList(reverse ? reverse(rule, context) : rule));
        return context;
    }

    /**
     * 反向规则：源单与目标单对调，只取单据头之间按源字段的映射并反过来，不分组、不带条件
     */
    private static CtConvertRuleElement reverse(CtConvertRuleElement rule, CtConvertContext context) {
        // A JSON round trip gives a separate copy, so the edits below leave the cached rule
        // unchanged.
        CtConvertRuleElement back = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(rule), CtConvertRuleElement.class);
        back.setSourceEntityNumber(rule.getTargetEntityNumber());
        back.setTargetEntityNumber(rule.getSourceEntityNumber());
        back.setRunCondition(null);
        back.setDataCondition(null);
        // Conditions are cleared and the link, group-by and bill-type policies are reset to their
        // defaults, so the reverse push neither filters nor groups.
        back.setLinkEntityPolicy(new CtConvertRuleElement.LinkEntityPolicy());
        back.setGroupByPolicy(new CtConvertRuleElement.GroupByPolicy());
        back.setCtBillTypeMapPolicy(new CtConvertRuleElement.BillTypeMapPolicy());
        List<CtFieldMapItem> fieldMaps = new ArrayList<>();
        for (CtFieldMapItem item : rule.getFieldMaps()) {
            // from is the old target key looked up in the new source form, and to is the old
            // source key looked up in the new target form. Both are searched only among the main
            // type's properties.
            IDataEntityProperty from = context.getSourceMainType().getProperties().get(item.getTargetFieldKey());
            IDataEntityProperty to = context.getTargetMainType().getProperties().get(item.getSourceFieldKey());
            // An item is kept only if it is a source-field mapping and both keys exist. Items of
            // any other convert type, or with a key missing from either main type, are dropped.
            if (item.getCtFieldConvertType() == CtFieldConvertType.SourceField && from != null && to != null) {
                CtFieldMapItem backItem = new CtFieldMapItem();
                backItem.setTargetFieldKey(item.getSourceFieldKey());
                // The field type recorded is the class name of the property in the new target
                // form.
                backItem.setTargetFieldType(to.getClass().getName());
                backItem.setSourceFieldKey(item.getTargetFieldKey());
                fieldMaps.add(backItem);
            }
        }
        back.setFieldMaps(fieldMaps);
        return back;
    }
}
