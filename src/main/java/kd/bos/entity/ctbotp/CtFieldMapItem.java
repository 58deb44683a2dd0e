/*
 * One field map of a convert rule: the target field (key and property class name), where its value
 * comes from (a source field key, a formula, conditions or a constant) and how merged source rows
 * combine into it.
 */
package kd.bos.entity.ctbotp;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 字段映射
 */
public class CtFieldMapItem {

    private String targetFieldKey;
    private String targetFieldType;
    private CtFieldConvertType ctFieldConvertType = CtFieldConvertType.SourceField;
    private String sourceFieldKey;
    private CtCRFormula formula;
    private CtFieldSumType sumType = CtFieldSumType.First;
    private CtCRValByConditions valByConditions;

    /** A map is usable when it names its target field and a source for the value. */
    public boolean isValid() {
        if (StringUtils.isBlank(targetFieldKey)) {
            return false;
        }
        if (ctFieldConvertType == CtFieldConvertType.ByCondition) {
            return valByConditions != null && !valByConditions.getItems().isEmpty();
        }
        return ctFieldConvertType == CtFieldConvertType.SourceField
            ? StringUtils.isNotBlank(sourceFieldKey) : formula != null && StringUtils.isNotBlank(formula.getExpression());
    }

    public String getTargetFieldKey() {
        return targetFieldKey;
    }

    public void setTargetFieldKey(String targetFieldKey) {
        this.targetFieldKey = targetFieldKey;
    }

    public String getTargetFieldType() {
        return targetFieldType;
    }

    public void setTargetFieldType(String targetFieldType) {
        this.targetFieldType = targetFieldType;
    }

    public CtFieldConvertType getCtFieldConvertType() {
        return ctFieldConvertType;
    }

    public void setCtFieldConvertType(CtFieldConvertType ctFieldConvertType) {
        this.ctFieldConvertType = ctFieldConvertType;
    }

    public String getSourceFieldKey() {
        return sourceFieldKey;
    }

    public void setSourceFieldKey(String sourceFieldKey) {
        this.sourceFieldKey = sourceFieldKey;
    }

    public CtCRFormula getFormula() {
        return formula;
    }

    public void setFormula(CtCRFormula formula) {
        this.formula = formula;
    }

    public CtCRValByConditions getValByConditions() {
        return valByConditions;
    }

    public void setValByConditions(CtCRValByConditions valByConditions) {
        this.valByConditions = valByConditions;
    }

    public CtFieldSumType getSumType() {
        return sumType;
    }

    public void setSumType(CtFieldSumType sumType) {
        this.sumType = sumType;
    }
}
