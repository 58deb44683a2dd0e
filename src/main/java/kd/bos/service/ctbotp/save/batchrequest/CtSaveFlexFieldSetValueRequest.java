/*
 * A queued flex field write: the incoming flex value of a row, stored as a flex set in this tenant
 * before its id is written to the row.
 */
package kd.bos.service.ctbotp.save.batchrequest;

import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataFlexValue;
import kd.bos.entity.property.FlexProp;
import kd.bos.service.ctbotp.save.mapping.ICtSaveMappingField;

/**
 * 弹性域字段设值请求
 */
public class CtSaveFlexFieldSetValueRequest extends CtSaveSetValueRequest {

    private ICtSaveMappingField mappingField;
    private CtDataEntityField ctDataEntityField;
    private CtDataFlexValue ctDataFlexValue;
    private Object flexId;

    @Override
    public FlexProp getTargetFieldProp() {
        return (FlexProp) super.getTargetFieldProp();
    }

    public void setMappingField(ICtSaveMappingField mappingField) {
        this.mappingField = mappingField;
    }

    public void setCtDataEntityField(CtDataEntityField ctDataEntityField) {
        this.ctDataEntityField = ctDataEntityField;
    }

    public CtDataFlexValue getCtDataFlexValue() {
        return ctDataFlexValue;
    }

    public void setCtDataFlexValue(CtDataFlexValue ctDataFlexValue) {
        this.ctDataFlexValue = ctDataFlexValue;
    }

    public void setFlexId(Object flexId) {
        this.flexId = flexId;
    }
}
