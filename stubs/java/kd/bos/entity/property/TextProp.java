/*
 * Stand-in for the host platform's TextProp: a field of one column holding a String.
 */
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    public TextProp() {
        setPropertyType(String.class);
    }
}
