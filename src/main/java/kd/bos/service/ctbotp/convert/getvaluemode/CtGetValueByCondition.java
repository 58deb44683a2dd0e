/*
 * The value of the first branch whose condition holds for the row (a branch without condition
 * always holds); null when none does.
 */
package kd.bos.service.ctbotp.convert.getvaluemode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.entity.ctbotp.CtCRValByCondition;
import kd.bos.entity.ctbotp.CtCRValByConditions;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.var.ICtVariableMode;

/**
 * 按条件取值
 */
public class CtGetValueByCondition implements ICtGetValueMode {

    /**
     * Each array holds two modes: index 0 the condition, index 1 the value; the list keeps the
     * rule's item order, which decides which branch wins.
     */
    private final List<ICtGetValueMode[]> branches = new ArrayList<>();
    /**
     * Variables of every condition and value, in branch order; a field read by two branches
     * appears twice.
     */
    private final List<ICtVariableMode> vars = new ArrayList<>();

    public CtGetValueByCondition(CtSingleRuleContext ruleContext, CtCRValByConditions conditions) {
        for (CtCRValByCondition item : conditions.getItems()) {
            String condition = item.getCondition() == null ? null : item.getCondition().getExpression();
            // A blank condition becomes constant true, so such a branch always holds and any
            // branch after it is never reached.
            ICtGetValueMode when = StringUtils.isBlank(condition) ? new CtGetConstValue(Boolean.TRUE) : new CtGetFormulaValue(ruleContext, condition);
            ICtGetValueMode then = new CtGetFormulaValue(ruleContext, item.getFormula() == null ? null : item.getFormula().getExpression());
            branches.add(new ICtGetValueMode[] {when, then});
            vars.addAll(when.getVars());
            vars.addAll(then.getVars());
        }
    }

    @Override
    public List<ICtVariableMode> getVars() {
        // Returns the live list, not a copy.
        return vars;
    }

    @Override
    public Object getValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties, DynamicObject row) {
        for (ICtGetValueMode[] branch : branches) {
            // Only a Boolean true result selects the branch; false, null or a non-Boolean result
            // moves on. For example, with branches [a>0 gives x, blank gives y] and a row with a =
            // -1, the first test fails and y is returned.
            if (Boolean.TRUE.equals(branch[0].getValue(baseDataPropInfoMap, fldProperties, row))) {
                return branch[1].getValue(baseDataPropInfoMap, fldProperties, row);
            }
        }
        // Reached only when no branch holds, so the target field gets no value.
        return null;
    }
}
