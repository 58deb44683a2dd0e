/*
 * Stand-in for the host platform's LongProp: a field of one column holding a Long.
 */
package kd.bos.entity.property;

public class LongProp extends FieldProp {

    public LongProp() {
        setPropertyType(Long.class);
    }
}
