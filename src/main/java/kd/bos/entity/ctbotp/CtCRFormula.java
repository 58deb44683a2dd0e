/*
 * An expression of a convert rule over source field keys: a formula or a condition.
 */
package kd.bos.entity.ctbotp;

/**
 * 转换规则表达式
 */
public class CtCRFormula {

    private String expression;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
