/*
 * Stand-in for the host platform's BooleanProp: a field of one column holding a Boolean.
 */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    public BooleanProp() {
        setPropertyType(Boolean.class);
    }
}
