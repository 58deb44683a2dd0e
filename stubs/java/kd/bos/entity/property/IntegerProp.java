/*
 * Stand-in for the host platform's IntegerProp: a field of one column holding a Integer.
 */
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {

    public IntegerProp() {
        setPropertyType(Integer.class);
    }
}
