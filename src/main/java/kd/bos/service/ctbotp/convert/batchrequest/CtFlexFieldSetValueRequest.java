/*
 * A flex field value queued for a target row: the source flex value id and the source flex field.
 */
package kd.bos.service.ctbotp.convert.batchrequest;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FlexProp;

/**
 * 弹性域赋值请求
 */
public class CtFlexFieldSetValueRequest extends CtSetValueRequest {

    /**
     * Id of the source flex value to carry over.
     */
    private Object flexId;
    private FlexProp srcFlexProp;
    /**
     * The base-data field that the flex field belongs to.
     */
    private IDataEntityProperty basedataProp;
    /**
     * Final and created empty, with no setter; callers fill it through getSrcRowIds.
     */
    private final List<Object> srcRowIds = new ArrayList<>();

    public Object getFlexId() {
        return flexId;
    }

    public void setFlexId(Object flexId) {
        this.flexId = flexId;
    }

    public FlexProp getSrcFlexProp() {
        return srcFlexProp;
    }

    public void setSrcFlexProp(FlexProp srcFlexProp) {
        this.srcFlexProp = srcFlexProp;
    }

    /**
     * 弹性域所依附的基础资料字段
     */
    public IDataEntityProperty getBasedataProp() {
        return basedataProp;
    }

    public void setBasedataProp(IDataEntityProperty basedataProp) {
        this.basedataProp = basedataProp;
    }

    public List<Object> getSrcRowIds() {
        return srcRowIds;
    }

    @Override
    public void setValue() {
        // Writes whatever newValue holds at that moment, so the batch must have worked the value
        // out and set it before this call.
        targetFieldProp.setValue(activeRow, newValue);
    }
}
