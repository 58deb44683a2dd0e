/*
 * The values of the grouping fields of a source row; rows with equal keys go into one target bill
 * or row. Numbers are equal by value (2 and 2.00).
 */
package kd.bos.service.ctbotp.convert.group;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 源单行分组键
 */
public class CtSourceRowsGroupKey {

    private final List<Object> values = new ArrayList<>();

    public CtSourceRowsGroupKey(List<Object> values) {
        for (Object value : values) {
            this.values.add(value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros() : value);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CtSourceRowsGroupKey && values.equals(((CtSourceRowsGroupKey) obj).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
