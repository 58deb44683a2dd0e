/*
 * Assembles the full per-bill push pipeline used for cover updates, with every action built over
 * one shared context and result manager. The order runs from setup and rule checks, through
 * optional concurrency and repeat-push checks and filtering of the bills to update, to rule
 * compilation and query building. Source loading, row sorting and grouping, and target id and sync
 * log creation come next, then target bill construction and field mapping. Link and attachment
 * handling, result merge, routing and save close the chain. After the run, afterConvert delegates
 * to the inherited sync log writing.
 */
package kd.bos.service.ctbotp.convert;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.convert.actions.AbstractCtConvertAction;
import kd.bos.service.ctbotp.convert.actions.CtAddBillRouteAction;
import kd.bos.service.ctbotp.convert.actions.CtAttachmentPanelPushAction;
import kd.bos.service.ctbotp.convert.actions.CtBuildQueryParameterAction;
import kd.bos.service.ctbotp.convert.actions.CtCompileRuleAction;
import kd.bos.service.ctbotp.convert.actions.CtConvertSaveAction;
import kd.bos.service.ctbotp.convert.actions.CtCreateConvertPlugAction;
import kd.bos.service.ctbotp.convert.actions.CtCreateDependEntityRowsAction;
import kd.bos.service.ctbotp.convert.actions.CtCreateLinkEntityRowsAction;
import kd.bos.service.ctbotp.convert.actions.CtCreateSyncLogAction;
import kd.bos.service.ctbotp.convert.actions.CtCreateTargetBillAction;
import kd.bos.service.ctbotp.convert.actions.CtCreateTargetBillIdAction;
import kd.bos.service.ctbotp.convert.actions.CtDataMutexAction;
import kd.bos.service.ctbotp.convert.actions.CtFillLinkInfoAction;
import kd.bos.service.ctbotp.convert.actions.CtFilterCoverBillAction;
import kd.bos.service.ctbotp.convert.actions.CtGroupSourceRowsAction;
import kd.bos.service.ctbotp.convert.actions.CtInitializeAction;
import kd.bos.service.ctbotp.convert.actions.CtLoadDependEntityRowsAction;
import kd.bos.service.ctbotp.convert.actions.CtLoadFunctionTypesAction;
import kd.bos.service.ctbotp.convert.actions.CtLoadSourceDataAction;
import kd.bos.service.ctbotp.convert.actions.CtMappingDependFieldAction;
import kd.bos.service.ctbotp.convert.actions.CtMappingFieldAction;
import kd.bos.service.ctbotp.convert.actions.CtMergePushResultAction;
import kd.bos.service.ctbotp.convert.actions.CtPushAgainCheckForCoverAction;
import kd.bos.service.ctbotp.convert.actions.CtRunRuleConditionAction;
import kd.bos.service.ctbotp.convert.actions.CtSortSourceRowsAction;
import kd.bos.util.CtCustomParamsUtil;

/**
 * 覆盖更新下推引擎
 */
public class CtConvertCoverEngineImpl extends CtConvertEngineAbstract implements ICtConvertEngineService {


    private static final Log log = LogFactory.getLog(CtConvertCoverEngineImpl.class);
    private static final String BOS_MSERVICE_BOTP = "bos-mservice-ctbotp";
    private static final String CONVERT_ENGINE = "CtConvertEngine";

    @Override
    public List<AbstractCtConvertAction> createActions(CtConvertContext context, CtConvertResultManager resultManager, CtSingleRuleContext ruleContext) {
        // Sixteen is only an initial capacity; the chain holds 23 actions, or 25 with the optional
        // checks, and the list grows as needed.
        List<AbstractCtConvertAction> pushActions = new ArrayList<>(16);
        pushActions.add(new CtCreateConvertPlugAction(context, resultManager));
        //加载功能类型
        pushActions.add(new CtLoadFunctionTypesAction(context, resultManager));
        pushActions.add(new CtInitializeAction(context, resultManager));
        pushActions.add(new CtRunRuleConditionAction(context, resultManager));

        // 同时更新时源单校验
        if(!CtCustomParamsUtil.getCustomParamsByKey("KEY_CTBOTP_CTPUSH_OFF_UPCHECK")){
            // Added only when the custom parameter KEY_CTBOTP_CTPUSH_OFF_UPCHECK is false. Setting
            // it true drops both the concurrent-update source check and the cover repeat-push
            // check from the chain.
            pushActions.add(new CtDataMutexAction(context, resultManager));
            // 源单再次下推检查
            pushActions.add(new CtPushAgainCheckForCoverAction(context, resultManager));

        }
        //过滤要更新的单据
        pushActions.add(new CtFilterCoverBillAction(context, resultManager));

        // Rule compilation is placed after CtFilterCoverBillAction, so it comes once the bills to
        // update have been filtered.
        pushActions.add(new CtCompileRuleAction(context, resultManager));

        pushActions.add(new CtBuildQueryParameterAction(context, resultManager));
        //查询源数据
        pushActions.add(new CtLoadSourceDataAction(context, resultManager));
        //加载依赖实体行
        pushActions.add(new CtLoadDependEntityRowsAction(context, resultManager));
        //排序下推数据的分录行
        pushActions.add(new CtSortSourceRowsAction(context, resultManager));
        //分组源单行
        pushActions.add(new CtGroupSourceRowsAction(context, resultManager));
        //取得目标单ID
        pushActions.add(new CtCreateTargetBillIdAction(context, resultManager));
        //创建新日志
        pushActions.add( new CtCreateSyncLogAction(context, resultManager));
        //创建目标单据，并填充数据
        pushActions.add( new CtCreateTargetBillAction(context, resultManager));

        // Link rows and dependent entity rows are added only after CtCreateTargetBillAction in
        // this chain, and main field mapping follows dependent field mapping.
        pushActions.add( new CtCreateLinkEntityRowsAction(context, resultManager));
        // 创建依赖实体，主实体关联的实体
        pushActions.add( new CtCreateDependEntityRowsAction(context, resultManager));
        // mapping依赖实体FIELD
        pushActions.add( new CtMappingDependFieldAction(context, resultManager));

        pushActions.add( new CtMappingFieldAction(context, resultManager));


        pushActions.add( new CtFillLinkInfoAction(context, resultManager));
        pushActions.add( new CtAttachmentPanelPushAction(context, resultManager));
        // Results are merged before routing and save, so CtConvertSaveAction is always the last
        // action in the chain.
        pushActions.add( new CtMergePushResultAction(context, resultManager));

        pushActions.add( new CtAddBillRouteAction(context, resultManager));
        pushActions.add( new CtConvertSaveAction(context, resultManager));
        return pushActions;
    }

    /**
     * Writes sync log records through CtConvertEngineAbstract.afterConvert, which returns early
     * when resultManager is null and otherwise runs in its own new transaction.
     */
    @Override
    public void afterConvert(CtConvertResultManager resultManager, CtConvertOperationResult ctConvertOperationResult, CtPushArgs pushArgs) {
        super.afterConvert(resultManager, ctConvertOperationResult, pushArgs);
    }
}
