/*
 * The value of an expression over source fields (a formula, or a condition giving true or
 * false), its field keys read from the row.
 */
package kd.bos.service.ctbotp.convert.getvaluemode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.entity.formula.FormulaEvaluator;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;
import kd.bos.service.ctbotp.convert.var.ICtVariableMode;

/**
 * 表达式取值
 */
public class CtGetFormulaValue implements ICtGetValueMode {

    private final FormulaEvaluator evaluator;
    /**
     * One variable per distinct key the parsed expression uses, each resolved against the source
     * bill type.
     */
    private final Map<String, CtSourceFieldVariable> varByKey = new HashMap<>();

    public CtGetFormulaValue(CtSingleRuleContext ruleContext, String expression) {
        this.evaluator = FormulaEvaluator.parse(expression);
        for (String key : evaluator.getVars()) {
            varByKey.put(key, new CtSourceFieldVariable(ruleContext.getContext().getSourceMainType(), key));
        }
    }

    @Override
    public List<ICtVariableMode> getVars() {
        // A fresh list on each call; HashMap order, so the order is not fixed.
        return new ArrayList<>(varByKey.values());
    }

    @Override
    public Object getValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties, DynamicObject row) {
        // The evaluator asks for each key it needs, and that key's variable reads its value from
        // the row through fldProperties; baseDataPropInfoMap is not used.
        return evaluator.evaluate(key -> varByKey.get(key).getValue(fldProperties, row));
    }
}
