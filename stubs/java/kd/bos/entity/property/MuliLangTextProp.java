/*
 * Stand-in for the host platform's MuliLangTextProp: a field of one column holding a String.
 */
package kd.bos.entity.property;

public class MuliLangTextProp extends FieldProp {

    public MuliLangTextProp() {
        setPropertyType(String.class);
    }
}
