/*
 * Maps one field: initialize builds from the field map the way each source row is read (a source
 * field, a formula, conditions or a constant) and how the rows combine (the sum type); compile
 * finds the source entity, entry and sub-entry it reads. calcAndMappingValue then computes the
 * value over a target row's source rows and writes it as text onto the target row.
 */
package kd.bos.service.ctbotp.convert.mapping;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.entity.ctbotp.CtFieldConvertType;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.ctbotp.CtFieldSumType;
import kd.bos.entity.ctbotp.constants.CtValueTypeEnum;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.batchrequest.CtBatchRequestManager;
import kd.bos.service.ctbotp.convert.getvaluemode.CtGetFormulaValue;
import kd.bos.service.ctbotp.convert.getvaluemode.CtGetSourceFieldValue;
import kd.bos.service.ctbotp.convert.getvaluemode.CtGetValueByCondition;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;
import kd.bos.service.ctbotp.convert.unionmode.CtGetAggValue;
import kd.bos.service.ctbotp.convert.unionmode.ICtUnionMode;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;
import kd.bos.service.ctbotp.convert.var.ICtVariableMode;

/**
 * 字段映射
 */
public class CtMappingField implements ICtMappingField {

    protected CtFieldMapItem fieldMapItem;
    protected CtDataEntityField targetFieldProp;
    protected IDataEntityProperty targetProperty;
    protected ICtUnionMode unionMode;
    /**
     * Replaced in initialize by a copy of the value mode's variables; subclasses add to it, such
     * as the organisation field.
     */
    protected List<ICtVariableMode> vars = new ArrayList<>();
    private CtValueTypeEnum ctValueTypeEnum;
    /**
     * This field and the three below are set by compile and stay null before it runs.
     */
    private String joinTargetEntityKeys;
    private String sourceEntityKey;
    private String sourceEntryKey;
    private String sourceSubEntryKey;

    @Override
    public CtFieldMapItem getFieldMap() {
        return fieldMapItem;
    }

    @Override
    public void setFieldMap(CtFieldMapItem fieldMap) {
        this.fieldMapItem = fieldMap;
    }

    @Override
    public CtDataEntityField getTargetFieldProp() {
        return targetFieldProp;
    }

    @Override
    public void setTargetFieldProp(CtFieldMapItem targetFieldProp) {
        // Builds a new target field named by the target field key; the map item itself is not kept
        // here.
        this.targetFieldProp = new CtDataEntityField();
        this.targetFieldProp.setName(targetFieldProp.getTargetFieldKey());
    }

    @Override
    public String getJoinTargetEntityKeys() {
        return joinTargetEntityKeys;
    }

    @Override
    public CtFieldSumType getFieldSumType() {
        return fieldMapItem.getSumType();
    }

    @Override
    public ICtUnionMode getUnionMode() {
        return unionMode;
    }

    @Override
    public void setUnionMode(ICtUnionMode unionMode) {
        this.unionMode = unionMode;
    }

    @Override
    public String getSourceEntryKey() {
        return sourceEntryKey;
    }

    @Override
    public String getSourceSubEntryKey() {
        return sourceSubEntryKey;
    }

    @Override
    public String getSourceEntityKey() {
        return sourceEntityKey;
    }

    @Override
    public String getJoinSourceEntityKeys() {
        // For example, entry "e1" with sub-entry "s1" gives "billhead|e1|s1"; with neither it is
        // just "billhead".
        return "billhead" + (sourceEntryKey == null ? "" : "|" + sourceEntryKey) + (sourceSubEntryKey == null ? "" : "|" + sourceSubEntryKey);
    }

    @Override
    public CtValueTypeEnum getCtValueTypeEnum() {
        return ctValueTypeEnum;
    }

    @Override
    public void setCtValueTypeEnum(CtValueTypeEnum ctValueTypeEnum) {
        this.ctValueTypeEnum = ctValueTypeEnum;
    }

    @Override
    public List<ICtVariableMode> getVars() {
        return vars;
    }

    @Override
    public List<CtSourceFieldVariable> getSrcFieldVars() {
        // A fresh list each call, keeping only source field variables in their original order.
        List<CtSourceFieldVariable> srcVars = new ArrayList<>();
        for (ICtVariableMode var : vars) {
            if (var instanceof CtSourceFieldVariable) {
                srcVars.add((CtSourceFieldVariable) var);
            }
        }
        return srcVars;
    }

    @Override
    public void initialize(CtSingleRuleContext ruleContext, CtFieldMapItem fieldMapItem) {
        this.fieldMapItem = fieldMapItem;
        setTargetFieldProp(fieldMapItem);
        // Null when the key is no property of the target bill; compile then treats the target as
        // the bill head.
        this.targetProperty = ruleContext.getContext().getTargetMainType().findProperty(fieldMapItem.getTargetFieldKey());
        ICtGetValueMode valueMode;
        // Source field and by-condition maps are matched by type; any other convert type is read
        // as a formula.
        if (fieldMapItem.getCtFieldConvertType() == CtFieldConvertType.SourceField) {
            valueMode = new CtGetSourceFieldValue(ruleContext, fieldMapItem.getSourceFieldKey());
        } else if (fieldMapItem.getCtFieldConvertType() == CtFieldConvertType.ByCondition) {
            valueMode = new CtGetValueByCondition(ruleContext, fieldMapItem.getValByConditions());
        } else {
            valueMode = new CtGetFormulaValue(ruleContext, fieldMapItem.getFormula().getExpression());
        }
        // The aggregation follows the map's sum type and applies valueMode to each source row of a
        // target row.
        this.unionMode = new CtGetAggValue(getFieldSumType());
        this.unionMode.setValueMode(valueMode);
        // A copy, so adding variables later does not change valueMode's own list.
        this.vars = new ArrayList<>(valueMode.getVars());
    }

    @Override
    public void compile(CtSingleRuleContext ruleContext) {
        DynamicObjectType deepest = null;
        for (CtSourceFieldVariable var : getSrcFieldVars()) {
            // Picks the source entity with the greatest depth; on a tie the first one read wins.
            // With no source fields it stays null, which has depth 0.
            if (deepest == null || depth(var.getSourceEntity()) > depth(deepest)) {
                deepest = var.getSourceEntity();
            }
        }
        // Depth 2 means a sub-entry, whose parent is the entry; depth 1 is an entry; the bill head
        // leaves both keys null.
        if (depth(deepest) == 2) {
            sourceEntryKey = deepest.getParent().getName();
            sourceSubEntryKey = deepest.getName();
        } else if (depth(deepest) == 1) {
            sourceEntryKey = deepest.getName();
        }
        // With no source field, the rule's source entity number is used.
        sourceEntityKey = deepest == null ? ruleContext.getContext().getSourceEntityNumber() : deepest.getName();
        DynamicObjectType target = targetProperty == null ? null : (DynamicObjectType) targetProperty.getParent();
        // For example, a target field in entry "t1" gives "billhead|t1"; a bill-head field gives
        // "billhead".
        joinTargetEntityKeys = depth(target) == 2 ? "billhead|" + target.getParent().getName() + "|" + target.getName()
            : depth(target) == 1 ? "billhead|" + target.getName() : "billhead";
    }

    /**
     * Counts the parents above the entity: bill head 0, entry 1, sub-entry 2; null also gives 0.
     */
    private static int depth(DynamicObjectType entity) {
        int depth = 0;
        for (DynamicObjectType t = entity; t != null && t.getParent() != null; t = t.getParent()) {
            depth++;
        }
        return depth;
    }

    @Override
    public Object calcMapValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties,
            List<DynamicObject> sourceRows) {
        // The aggregation combines the value of every source row that feeds this target row.
        return unionMode.getValue(baseDataPropInfoMap, fldProperties, sourceRows);
    }

    @Override
    public void calcAndMappingValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties,
            List<DynamicObject> sourceRows, CtDataEntity activeRow, CtBatchRequestManager batchRequestManager) {
        // The value is written as text; a null value gives a null text.
        targetFieldProp.setValue(activeRow, CtDataEntityFieldValue.CreateSimpleValue(toText(calcMapValue(baseDataPropInfoMap, fldProperties, sourceRows))));
    }

    /**
     * 值的文本形式，数值不带科学计数
     */
    protected String toText(Object value) {
        // Null stays null, so the target field is left empty.
        if (value == null) {
            return null;
        }
        // toPlainString writes 1E+3 as "1000", so no exponent form is sent.
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
    }

    @Override
    public boolean batchPreCall(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows, DynamicObject srcEntryRow,
            CtBatchRequestManager batchRequestManager) {
        // A plain field map makes no batch request before mapping and answers false.
        return false;
    }
}
