/*
 * Stand-in for the host platform's DateTimeProp: a field of one column holding a Date.
 */
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {

    public DateTimeProp() {
        setPropertyType(java.util.Date.class);
    }
}
