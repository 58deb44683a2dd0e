/*
 * Stand-in for the host platform's field property: a simple property of a form field.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty {

    @Override
    public Object getDefaultValue() {
        if (super.getDefaultValue() != null) {
            return super.getDefaultValue();
        }
        Class<?> t = getPropertyType();
        if (t == Long.class) {
            return 0L;
        }
        if (t == Integer.class) {
            return 0;
        }
        if (t == java.math.BigDecimal.class) {
            return java.math.BigDecimal.ZERO;
        }
        if (t == Boolean.class) {
            return Boolean.FALSE;
        }
        return null;
    }
}
