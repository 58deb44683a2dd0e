/*
 * Stand-in for the host platform's RefBillProp: a reference to a bill of the form getBillEntityId
 * (its metadata "ref"), stored as that bill's id.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class RefBillProp extends BasedataProp {

    /** The organisation field the referenced bills are chosen by; none in this stand-in's metadata. */
    public String getOrgProp() {
        return null;
    }

    public String getBillEntityId() {
        return getBaseEntityId();
    }

    /** The key value in the type of the referenced form's primary key. */
    public Object convertPKValueType(DynamicObjectType type, Object pkValue) {
        if (pkValue == null || type.getPrimaryKey().getPropertyType() != Long.class) {
            return pkValue;
        }
        return Long.valueOf(pkValue.toString());
    }
}
