/*
 * Reference-bill requests that share a target field and the bill type it refers to.
 */
package kd.bos.service.ctbotp.convert.batchrequest;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.property.RefBillProp;

/**
 * 引用单据字段分组键
 */
public class CtRefBillFieldGroupKey {

    private final RefBillProp targetFieldProp;
    private final BillEntityType targetFieldRefType;

    public CtRefBillFieldGroupKey(RefBillProp targetFieldProp, BillEntityType targetFieldRefType) {
        this.targetFieldProp = targetFieldProp;
        this.targetFieldRefType = targetFieldRefType;
    }

    public RefBillProp getTargetFieldProp() {
        return targetFieldProp;
    }

    public BillEntityType getTargetFieldRefType() {
        return targetFieldRefType;
    }
}
