/*
 * Stand-in for the host platform's DecimalProp: a field of one column holding a BigDecimal.
 */
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {

    public DecimalProp() {
        setPropertyType(java.math.BigDecimal.class);
    }
}
