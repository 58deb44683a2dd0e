/*
 * One queued write of a target field on a row, done after a batch lookup: the row, the property,
 * the bill of the row, the incoming base-data value and the value found for it.
 */
package kd.bos.service.ctbotp.save.batchrequest;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.CtDataBaseDataValue;

/**
 * 字段设值请求
 */
public class CtSaveSetValueRequest {

    protected DynamicObject activeRow;
    protected Object newValue;
    private DynamicProperty targetFieldProp;
    private Long targetBillId;
    private CtDataBaseDataValue baseDataValue;

    public DynamicProperty getTargetFieldProp() {
        return targetFieldProp;
    }

    public void setTargetFieldProp(DynamicProperty targetFieldProp) {
        this.targetFieldProp = targetFieldProp;
    }

    public DynamicObject getActiveRow() {
        return activeRow;
    }

    public void setActiveRow(DynamicObject activeRow) {
        this.activeRow = activeRow;
    }

    public void setNewValue(Object newValue) {
        this.newValue = newValue;
    }

    public Long getTargetBillId() {
        return targetBillId;
    }

    public void setTargetBillId(Long targetBillId) {
        this.targetBillId = targetBillId;
    }

    public CtDataBaseDataValue getBaseDataValue() {
        return baseDataValue;
    }

    public void setBaseDataValue(CtDataBaseDataValue baseDataValue) {
        this.baseDataValue = baseDataValue;
    }

    /**
     * 将新值写到行上
     */
    public void setValue() {
        targetFieldProp.setValueFast(activeRow, newValue);
    }
}
