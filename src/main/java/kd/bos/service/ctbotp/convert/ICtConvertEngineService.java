package kd.bos.service.ctbotp.convert;

import java.util.List;

import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.service.ctbotp.convert.actions.AbstractCtConvertAction;

/**
 * 转换引擎 接口
 *
 */
public interface ICtConvertEngineService {

    /**
     * 创建引擎任务Action
     */
    List<AbstractCtConvertAction> createActions(CtConvertContext context, CtConvertResultManager resultManager, CtSingleRuleContext ruleContext);

	/**
	 * 下推结果信息处理
	 */
	void afterConvert(CtConvertResultManager resultManager, CtConvertOperationResult ctConvertOperationResult, CtPushArgs pushArgs);
}
