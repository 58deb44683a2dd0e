/*
 * Stand-in for the host platform's DateProp: a field of one column holding a Date.
 */
package kd.bos.entity.property;

public class DateProp extends FieldProp {

    public DateProp() {
        setPropertyType(java.util.Date.class);
    }
}
