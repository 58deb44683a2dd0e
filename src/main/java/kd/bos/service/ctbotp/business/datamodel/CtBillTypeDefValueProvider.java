/*
 * Default values of a new target bill of a given bill type: its bill type field takes that type.
 */
package kd.bos.service.ctbotp.business.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.property.BillTypeProp;

/**
 * 单据类型缺省值
 */
public class CtBillTypeDefValueProvider implements IDefValueProvider {

    private final Long billTypeId;

    public CtBillTypeDefValueProvider(Long billTypeId) {
        this.billTypeId = billTypeId;
    }

    @Override
    public Object getDefValue(IDataEntityProperty property) {
        return property instanceof BillTypeProp ? billTypeId : null;
    }
}
