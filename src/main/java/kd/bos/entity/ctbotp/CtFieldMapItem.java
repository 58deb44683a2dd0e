/*
 * One field map of a convert rule: the target field (key and property class name), where its value
 * comes from (a source field key or a formula) and how merged source rows combine into it.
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

    /** A map is usable when it names its target field and a source for the value. */
    public boolean isValid() {
        if (StringUtils.isBlank(targetFieldKey)) {
            return false;
        }
        return ctFieldConvertType == CtFieldConvertType.Formula
            ? formula != null && StringUtils.isNotBlank(formula.getExpression()) : StringUtils.isNotBlank(sourceFieldKey);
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

    public CtFieldSumType getSumType() {
        return sumType;
    }

    public void setSumType(CtFieldSumType sumType) {
        this.sumType = sumType;
    }
}
