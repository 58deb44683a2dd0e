/*
 * Builds the ordered list of actions for a reverse push, in the same sequence as the forward
 * engine but with three differences visible here. Only the data mutex check depends on the custom
 * parameter switch. The data condition filter is always included, whatever the rule. No bill sync
 * route action is added before saving. Every action is built with the same context and result
 * manager, so the actions share state through those objects.
 */
package kd.bos.service.ctbotp.convert;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.convert.actions.AbstractCtConvertAction;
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
import kd.bos.service.ctbotp.convert.actions.CtGroupSourceRowsAction;
import kd.bos.service.ctbotp.convert.actions.CtInitializeAction;
import kd.bos.service.ctbotp.convert.actions.CtLoadDependEntityRowsAction;
import kd.bos.service.ctbotp.convert.actions.CtLoadFunctionTypesAction;
import kd.bos.service.ctbotp.convert.actions.CtLoadSourceDataAction;
import kd.bos.service.ctbotp.convert.actions.CtMappingDependFieldAction;
import kd.bos.service.ctbotp.convert.actions.CtMappingFieldAction;
import kd.bos.service.ctbotp.convert.actions.CtMergePushResultAction;
import kd.bos.service.ctbotp.convert.actions.CtReversePushUpLKCheckAction;
import kd.bos.service.ctbotp.convert.actions.CtRunDataConditionAction;
import kd.bos.service.ctbotp.convert.actions.CtRunRuleConditionAction;
import kd.bos.service.ctbotp.convert.actions.CtSortSourceRowsAction;
import kd.bos.util.CtCustomParamsUtil;

/**
 * 反向下推引擎实现
 *
 */
public class CtConvertReverseEngineImpl extends CtConvertEngineAbstract implements ICtConvertEngineService {

	private final static Log log = LogFactory.getLog(CtConvertReverseEngineImpl.class);
	private final static String BOS_MSERVICE_BOTP = "bos-mservice-ctbotp";
    private final static String CONVERT_ENGINE = "CtConvertEngine";

	/**
	 * ruleContext is not read here, so the returned list does not vary with the rule; it depends
	 * only on the custom parameter. A new list is built per call, holding 24 actions normally and
	 * 23 when the switch removes the mutex check.
	 */
	@Override
	public List<AbstractCtConvertAction> createActions(CtConvertContext context, CtConvertResultManager resultManager, CtSingleRuleContext ruleContext) {

    	// A starting capacity only; the list grows past 16 as the remaining actions are appended.
    	List<AbstractCtConvertAction> pushActions = new ArrayList<>(16);

    	// The plugin-creating action comes first, ahead of function-type loading and
    	// initialization.
    	pushActions.add(new CtCreateConvertPlugAction(context, resultManager));

        // 1.加载并缓存函数类型
    	pushActions.add(new CtLoadFunctionTypesAction(context, resultManager));

        // 2.初始化下推计划任务，设置相关参数
    	pushActions.add(new CtInitializeAction(context, resultManager));

    	// 4.检查下推规则条件
    	pushActions.add(new CtRunRuleConditionAction(context, resultManager));

		// 数据互斥检查
    	if (!CtCustomParamsUtil.getCustomParamsByKey("KEY_CTBOTP_CTPUSH_OFF_UPCHECK")) {
			// Added only when the custom parameter reads false. Unlike the forward engine, no
			// push-again check follows it, so turning the parameter on removes exactly one action.
			pushActions.add(new CtDataMutexAction(context, resultManager));
    	}

		// 校验反写上游配置
		pushActions.add(new CtReversePushUpLKCheckAction(context, resultManager));

        // 5.编译下推规则
    	pushActions.add(new CtCompileRuleAction(context, resultManager));

        // 6.构建源数据查询参数
    	pushActions.add(new CtBuildQueryParameterAction(context, resultManager));

        // 7.加载源单数据
    	pushActions.add(new CtLoadSourceDataAction(context, resultManager));

        // 8.加载协同数据
    	pushActions.add(new CtLoadDependEntityRowsAction(context, resultManager));

        // 9.过滤源单数据
		pushActions.add(new CtRunDataConditionAction(context, resultManager));

        // 10.对源单数据进行排序
        pushActions.add(new CtSortSourceRowsAction(context, resultManager));

        // 11.对源单数据分组
        pushActions.add(new CtGroupSourceRowsAction(context, resultManager));

        // 12.创建目标单ID
        pushActions.add(new CtCreateTargetBillIdAction(context, resultManager));

        // 13.生成同步日志
        pushActions.add(new CtCreateSyncLogAction(context, resultManager));

        // 14.构造目标单
        pushActions.add(new CtCreateTargetBillAction(context, resultManager));

        // 15.构造关联关系实体源单
        pushActions.add(new CtCreateLinkEntityRowsAction(context, resultManager));

        // 16.构造协同数据
        pushActions.add(new CtCreateDependEntityRowsAction(context, resultManager));

        // 17.执行引用字段取值规则
        pushActions.add(new CtMappingDependFieldAction(context, resultManager));

        // 18.执行字段计算规则取值
        pushActions.add(new CtMappingFieldAction(context, resultManager));

        // 19.填单关联关系表单
        pushActions.add(new CtFillLinkInfoAction(context, resultManager));

        // 20.执行附件分录推送
        pushActions.add(new CtAttachmentPanelPushAction(context, resultManager));

        // 21.合并下推
        pushActions.add(new CtMergePushResultAction(context, resultManager));

    	//22.保存目标单
        pushActions.add(new CtConvertSaveAction(context, resultManager));

        // The last entry is the save action, placed directly after merging push results with no
        // routing step in between.
        return pushActions;
    }

	/**
	 * Forwards to CtConvertEngineAbstract.afterConvert with the same arguments, so post-convert
	 * handling matches the base class.
	 */
	@Override
	public void afterConvert(CtConvertResultManager resultManager, CtConvertOperationResult ctConvertOperationResult,
			CtPushArgs pushArgs) {
		super.afterConvert(resultManager, ctConvertOperationResult, pushArgs);
	}
}
