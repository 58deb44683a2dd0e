/*
 * A value queued for one field of one target row; setValue writes it once the batch has worked
 * it out.
 */
package kd.bos.service.ctbotp.convert.batchrequest;

import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;

/**
 * 排队赋值请求
 */
public abstract class CtSetValueRequest {

    protected CtDataEntityField targetFieldProp;
    protected CtDataEntity activeRow;
    protected CtDataEntityFieldValue newValue;

    public CtDataEntityField getTargetFieldProp() {
        return targetFieldProp;
    }

    public void setTargetFieldProp(CtDataEntityField targetFieldProp) {
        this.targetFieldProp = targetFieldProp;
    }

    public void setActiveRow(CtDataEntity activeRow) {
        this.activeRow = activeRow;
    }

    public void setNewValue(CtDataEntityFieldValue newValue) {
        this.newValue = newValue;
    }

    /**
     * 把值写到目标行
     */
    public abstract void setValue();
}
