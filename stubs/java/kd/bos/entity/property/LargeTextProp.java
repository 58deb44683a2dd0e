/*
 * Stand-in for the host platform's LargeTextProp: a field of one column holding a String.
 */
package kd.bos.entity.property;

public class LargeTextProp extends FieldProp {

    public LargeTextProp() {
        setPropertyType(String.class);
    }
}
