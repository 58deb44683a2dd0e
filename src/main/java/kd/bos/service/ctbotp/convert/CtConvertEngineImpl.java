/*
 * Builds the ordered list of push-conversion steps for one rule. Each step is an action object
 * built with the same CtConvertContext and CtConvertResultManager, so the steps share their
 * working state through those two objects rather than through return values. The list follows the
 * order of the steps' own numbered comments: plugins and checks come first, then rule compilation,
 * source loading, filtering, sorting and grouping, then target bill construction and field
 * mapping, and finally merging, routing and saving. Two settings change the list: a custom
 * parameter switch and whether the rule is a mirror sync.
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
import kd.bos.service.ctbotp.convert.actions.CtGroupSourceRowsAction;
import kd.bos.service.ctbotp.convert.actions.CtInitializeAction;
import kd.bos.service.ctbotp.convert.actions.CtLoadDependEntityRowsAction;
import kd.bos.service.ctbotp.convert.actions.CtLoadFunctionTypesAction;
import kd.bos.service.ctbotp.convert.actions.CtLoadSourceDataAction;
import kd.bos.service.ctbotp.convert.actions.CtMappingDependFieldAction;
import kd.bos.service.ctbotp.convert.actions.CtMappingFieldAction;
import kd.bos.service.ctbotp.convert.actions.CtMergePushResultAction;
import kd.bos.service.ctbotp.convert.actions.CtPushAgainCheckAction;
import kd.bos.service.ctbotp.convert.actions.CtReversePushUpLKCheckAction;
import kd.bos.service.ctbotp.convert.actions.CtRunDataConditionAction;
import kd.bos.service.ctbotp.convert.actions.CtRunRuleConditionAction;
import kd.bos.service.ctbotp.convert.actions.CtSortSourceRowsAction;
import kd.bos.util.CtCustomParamsUtil;

/**
 * 下推引擎实现
 *
 */
public class CtConvertEngineImpl extends CtConvertEngineAbstract implements ICtConvertEngineService {

	private final static Log log = LogFactory.getLog(CtConvertEngineImpl.class);
	private final static String BOS_MSERVICE_BOTP = "bos-mservice-ctbotp";
    private final static String CONVERT_ENGINE = "CtConvertEngine";

	/**
	 * Builds a new list on every call, so a caller can keep or change it without affecting later
	 * calls. With the switch off and a non-mirror rule the list holds 26 actions; with the switch
	 * on and a mirror-sync rule it holds 23. ruleContext and its rule must be non-null, because
	 * getRule() is dereferenced below.
	 */
	@Override
	public List<AbstractCtConvertAction> createActions(CtConvertContext context,CtConvertResultManager resultManager, CtSingleRuleContext ruleContext) {

    	// The capacity of 16 is only a starting size; the ArrayList grows past it as the 23 to 26
    	// actions are added.
    	List<AbstractCtConvertAction> pushActions = new ArrayList<>(16);

    	// Added before the function-type loading and initialization steps, so it is the first
    	// entry of the returned list.
    	pushActions.add(new CtCreateConvertPlugAction(context,resultManager));

        // 1.加载并缓存函数类型
    	pushActions.add(new CtLoadFunctionTypesAction(context,resultManager));

        // 2.初始化下推计划任务，设置相关参数
    	pushActions.add(new CtInitializeAction(context,resultManager));

    	// 4.检查下推规则条件
    	pushActions.add(new CtRunRuleConditionAction(context,resultManager));

		// 数据互斥检查
    	if (!CtCustomParamsUtil.getCustomParamsByKey("KEY_CTBOTP_CTPUSH_OFF_UPCHECK")) {
			// Reached only when the custom parameter for this key reads false. When it reads true,
			// both the data mutex check and the push-again check are left out, and the list is two
			// actions shorter.
			pushActions.add(new CtDataMutexAction(context,resultManager));

    		// 再次下推检查
			pushActions.add(new CtPushAgainCheckAction(context,resultManager));
    	}

		// 校验反写上游配置
		pushActions.add(new CtReversePushUpLKCheckAction(context,resultManager));

        // 5.编译下推规则
    	pushActions.add(new CtCompileRuleAction(context,resultManager));

        // 6.构建源数据查询参数
    	pushActions.add(new CtBuildQueryParameterAction(context,resultManager));

        // 7.加载源单数据
    	pushActions.add(new CtLoadSourceDataAction(context,resultManager));

        // 8.加载协同数据
    	pushActions.add(new CtLoadDependEntityRowsAction(context,resultManager));

        // For a mirror-sync rule the data condition filter is not added, so every row loaded by
        // the earlier steps goes straight on to sorting and grouping.
        if (!ruleContext.getRule().isMirrorSync()) {
            // 9.过滤源单数据
        	pushActions.add(new CtRunDataConditionAction(context,resultManager));
        }

        // 10.对源单数据进行排序
        pushActions.add(new CtSortSourceRowsAction(context,resultManager));

        // 11.对源单数据分组
        pushActions.add(new CtGroupSourceRowsAction(context,resultManager));

        // 12.创建目标单ID
        pushActions.add(new CtCreateTargetBillIdAction(context,resultManager));

        // 13.生成同步日志
        pushActions.add(new CtCreateSyncLogAction(context,resultManager));

        // 14.构造目标单
        pushActions.add(new CtCreateTargetBillAction(context,resultManager));

        // 15.构造关联关系实体源单
        pushActions.add(new CtCreateLinkEntityRowsAction(context,resultManager));

        // 16.构造协同数据
        pushActions.add(new CtCreateDependEntityRowsAction(context,resultManager));

        // 17.执行引用字段取值规则
        pushActions.add(new CtMappingDependFieldAction(context,resultManager));

        // 18.执行字段计算规则取值
        pushActions.add(new CtMappingFieldAction(context,resultManager));

        // 19.填单关联关系表单
        pushActions.add(new CtFillLinkInfoAction(context,resultManager));

        // 20.执行附件分录推送
        pushActions.add(new CtAttachmentPanelPushAction(context,resultManager));

        // 21.合并下推
        pushActions.add(new CtMergePushResultAction(context,resultManager));

        // 22.添加单据同步路由
        pushActions.add(new CtAddBillRouteAction(context,resultManager));

    	//23.保存目标单
        pushActions.add(new CtConvertSaveAction(context,resultManager));

        // Bill routing is added just before saving, so in the returned order it comes after the
        // merge of push results and before the save action, which is always the last entry.
        return pushActions;
    }

	/**
	 * Delegates unchanged to the inherited afterConvert of CtConvertEngineAbstract, so this engine
	 * handles the push result exactly as the base class does.
	 */
	@Override
	public void afterConvert(CtConvertResultManager resultManager, CtConvertOperationResult ctConvertOperationResult,
			CtPushArgs pushArgs) {
		super.afterConvert(resultManager, ctConvertOperationResult, pushArgs);
	}
}
