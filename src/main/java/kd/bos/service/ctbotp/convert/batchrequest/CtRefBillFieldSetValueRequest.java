/*
 * Holds one reference-bill field assignment: its mapping item, source rows and reference id, an
 * optional source-organisation getter and the reference bill value. The target field, active row
 * and new value are kept by CtSetValueRequest.
 */
package kd.bos.service.ctbotp.convert.batchrequest;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.entity.ctbotp.CtDataRefBillValue;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;

/**
 * 要处理的字段关联的信息
 *
 */
public class CtRefBillFieldSetValueRequest extends CtSetValueRequest{
    private CtFieldMapItem fieldMapItem;
    private ICtGetValueMode srcOrg_GetHandler;
    private Object sourceRefId;
    /**
     * Starts empty. The setter replaces the list, and organisation checks read only its first
     * element.
     */
    private List<DynamicObject> sourceRows = new ArrayList<>();
    /**
     * Package-private, so classes in this package can read it directly.
     */
    CtDataRefBillValue refBillValue;
    
    public CtFieldMapItem getFieldMapItem() {
        return fieldMapItem;
    }
    public void setFieldMapItem(CtFieldMapItem fieldMapItem) {
        this.fieldMapItem = fieldMapItem;
    }
    @Override
    public CtDataEntityField getTargetFieldProp() {
        return super.getTargetFieldProp();
    }
    public ICtGetValueMode getSrcOrg_GetHandler() {
        return srcOrg_GetHandler;
    }
    public void setSrcOrg_GetHandler(ICtGetValueMode srcOrg_GetHandler) {
        this.srcOrg_GetHandler = srcOrg_GetHandler;
    }

    public Object getSourceRefId() {
        return sourceRefId;
    }
    public void setSourceRefId(Object sourceRefId) {
        this.sourceRefId = sourceRefId;
    }
    public List<DynamicObject> getSourceRows() {
        return sourceRows;
    }
    public void setSourceRows(List<DynamicObject> sourceRows) {
        this.sourceRows = sourceRows;
    }
    /**
     * The target reference id is the inherited newValue, so setTargetRefId and any other writer of
     * newValue overwrite each other.
     */
    public CtDataEntityFieldValue getTargetRefId() {
        return newValue;
    }
    public void setTargetRefId(CtDataEntityFieldValue targetRefId) {
        this.newValue = targetRefId;
    }

    public CtDataRefBillValue getRefBillValue() {
        return refBillValue;
    }

    public void setRefBillValue(CtDataRefBillValue refBillValue) {
        this.refBillValue = refBillValue;
    }

    /**
     * Writes newValue into activeRow through the target field, so newValue must be set before this
     * call.
     */
    @Override
    public void setValue() {
        getTargetFieldProp().setValue(this.activeRow, this.newValue);
    }
}
