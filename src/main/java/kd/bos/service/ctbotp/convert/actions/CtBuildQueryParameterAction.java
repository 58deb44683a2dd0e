/*
 * Limits the source query of the link entity map to the bills selected for the rule.
 */
package kd.bos.service.ctbotp.convert.actions;

import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;

/**
 * 构建源单查询参数
 */
public class CtBuildQueryParameterAction extends AbstractCtConvertAction {

    public CtBuildQueryParameterAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        ruleContext.getRuleCompiler().getLinkEntityMap().getQFilters().add(new QFilter("id", "in", getSelectedBillIds()));
    }
}
