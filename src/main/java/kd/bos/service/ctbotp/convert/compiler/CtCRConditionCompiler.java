/*
 * A compiled condition of a rule: its expression over source fields, true when blank. The rule
 * format has no filter grid, so the grid filters stay empty and the grid filter is always true.
 */
package kd.bos.service.ctbotp.convert.compiler;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtCRFormula;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.getvaluemode.CtGetConstValue;
import kd.bos.service.ctbotp.convert.getvaluemode.CtGetFormulaValue;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;

/**
 * 规则条件编译器
 */
public class CtCRConditionCompiler {

    private final List<QFilter> gridQFilters = new ArrayList<>();
    private final ICtGetValueMode gridFilterExecuter = new CtGetConstValue(Boolean.TRUE);
    private final ICtGetValueMode expressionExecuter;

    public CtCRConditionCompiler(CtSingleRuleContext ruleContext, CtCRFormula condition) {
        String expression = condition == null ? null : condition.getExpression();
        expressionExecuter = StringUtils.isBlank(expression) ? new CtGetConstValue(Boolean.TRUE)
            : new CtGetFormulaValue(ruleContext, expression);
    }

    public List<QFilter> getGridQFilters() {
        return gridQFilters;
    }

    public ICtGetValueMode getGridFilterExecuter() {
        return gridFilterExecuter;
    }

    public ICtGetValueMode getExpressionExecuter() {
        return expressionExecuter;
    }
}
