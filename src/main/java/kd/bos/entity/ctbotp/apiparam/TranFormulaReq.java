/*
 * Asks to translate a filter expression of a form: from field keys into captions, or back when
 * tranExpr is false.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

/**
 * 翻译表达式参数
 */
public class TranFormulaReq implements Serializable {

    private static final long serialVersionUID = 1L;
    @NotNull
    private String entityNumber;
    @NotNull
    private String conditionStr;
    private Boolean tranExpr;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /** The expression to translate. */
    public String getConditionStr() {
        return conditionStr;
    }

    public void setConditionStr(String conditionStr) {
        this.conditionStr = conditionStr;
    }

    /** True or absent: keys into captions; false: captions into keys. */
    public Boolean getTranExpr() {
        return tranExpr;
    }

    public void setTranExpr(Boolean tranExpr) {
        this.tranExpr = tranExpr;
    }
}
