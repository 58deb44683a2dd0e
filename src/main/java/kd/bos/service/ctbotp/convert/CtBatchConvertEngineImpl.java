/*
 * Assembles the ordered chain of convert actions for a batch push. The chain runs plugin creation,
 * function type loading, initialization, rule condition evaluation and a repeat-push event step.
 * It then adds batch-specific source mutex and repeat-push checks, rule compilation and query
 * building, one batch push step, and a final merge of results. Every action is built over the same
 * context and result manager, which is how later steps see what earlier ones produced.
 */
package kd.bos.service.ctbotp.convert;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.convert.actions.AbstractCtConvertAction;
import kd.bos.service.ctbotp.convert.actions.CtBuildQueryParameterAction;
import kd.bos.service.ctbotp.convert.actions.CtCompileRuleAction;
import kd.bos.service.ctbotp.convert.actions.CtCreateConvertPlugAction;
import kd.bos.service.ctbotp.convert.actions.CtEventAgainPushAction;
import kd.bos.service.ctbotp.convert.actions.CtInitializeAction;
import kd.bos.service.ctbotp.convert.actions.CtLoadFunctionTypesAction;
import kd.bos.service.ctbotp.convert.actions.CtRunRuleConditionAction;
import kd.bos.service.ctbotp.convert.batchactions.CtBatchDataMutexAction;
import kd.bos.service.ctbotp.convert.batchactions.CtBatchMergeResultAction;
import kd.bos.service.ctbotp.convert.batchactions.CtBatchPushAction;
import kd.bos.service.ctbotp.convert.batchactions.CtBatchPushAgainCheckAction;

/**
 * 批量下推引擎
 */
public class CtBatchConvertEngineImpl implements ICtConvertEngineService {

    private static final Log log = LogFactory.getLog(CtBatchConvertEngineImpl.class);
    private static final String BOS_MSERVICE_BOTP = "bos-mservice-ctbotp";
    private static final String CONVERT_ENGINE = "CtConvertEngine";

    @Override
    public List<AbstractCtConvertAction> createActions(CtConvertContext context, CtConvertResultManager resultManager, CtSingleRuleContext ruleContext) {
        // Nothing is built from ruleContext; only context and resultManager reach the actions, so
        // any rule-specific state must travel through those two objects.
        List<AbstractCtConvertAction> pushActions = new ArrayList<>(16);
        pushActions.add(new CtCreateConvertPlugAction(context, resultManager));
        //加载功能类型
        pushActions.add(new CtLoadFunctionTypesAction(context, resultManager));
        pushActions.add(new CtInitializeAction(context, resultManager));
        pushActions.add(new CtRunRuleConditionAction(context, resultManager));
        pushActions.add(new CtEventAgainPushAction(context, resultManager));

        // 同时更新时源单校验
        pushActions.add(new CtBatchDataMutexAction(context, resultManager));

        // 源单再次下推检查
        pushActions.add(new CtBatchPushAgainCheckAction(context, resultManager));

        pushActions.add(new CtCompileRuleAction(context, resultManager));
        pushActions.add(new CtBuildQueryParameterAction(context, resultManager));

        pushActions.add(new CtBatchPushAction(context, resultManager));

        //汇总结果
        pushActions.add(new CtBatchMergeResultAction(context, resultManager));

        return pushActions;
    }

    /**
     * Left empty, and this class does not extend CtConvertEngineAbstract, so batch pushes write no
     * sync log records after conversion.
     */
    @Override
    public void afterConvert(CtConvertResultManager resultManager, CtConvertOperationResult ctConvertOperationResult, CtPushArgs pushArgs) {

    }
}
