/*
 * One branch of a field map valued by condition: when the condition holds for the source rows,
 * the field takes the value of the formula.
 */
package kd.bos.entity.ctbotp;

/**
 * 按条件取值项
 */
public class CtCRValByCondition {

    private CtCRFormula condition;
    private CtCRFormula formula;

    public CtCRFormula getCondition() {
        return condition;
    }

    public void setCondition(CtCRFormula condition) {
        this.condition = condition;
    }

    public CtCRFormula getFormula() {
        return formula;
    }

    public void setFormula(CtCRFormula formula) {
        this.formula = formula;
    }
}
