/*
 * Compiles the rule: entity maps, field maps, grouping and the data condition.
 */
package kd.bos.service.ctbotp.convert.actions;

import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;

/**
 * 编译下推规则
 */
public class CtCompileRuleAction extends AbstractCtConvertAction {

    public CtCompileRuleAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        ruleContext.getRuleCompiler().compile();
    }
}
