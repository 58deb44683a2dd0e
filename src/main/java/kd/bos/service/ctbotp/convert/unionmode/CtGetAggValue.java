/*
 * Combines the rows' values by the field map's sum type: the first row's value, or over the
 * values that are not empty their sum, average, count, largest or smallest.
 */
package kd.bos.service.ctbotp.convert.unionmode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.entity.ctbotp.CtFieldSumType;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;

/**
 * 汇总取值
 */
public class CtGetAggValue implements ICtUnionMode {

    /**
     * The sum type chosen on the field map; null behaves like First.
     */
    protected final CtFieldSumType sumType;
    /**
     * Reads one row's value; getValue needs it set through setValueMode first.
     */
    private ICtGetValueMode valueMode;

    public CtGetAggValue(CtFieldSumType sumType) {
        this.sumType = sumType;
    }

    @Override
    public ICtGetValueMode getValueMode() {
        return valueMode;
    }

    @Override
    public void setValueMode(ICtGetValueMode valueMode) {
        this.valueMode = valueMode;
    }

    /**
     * 各行的非空值，按行序
     */
    protected List<Object> values(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties, List<DynamicObject> rows) {
        List<Object> values = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            Object value = valueMode.getValue(baseDataPropInfoMap, fldProperties, row);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object getValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties, List<DynamicObject> rows) {
        // First, or no sum type, reads only the first row, even when its value is null and later
        // rows have values.
        if (sumType == null || sumType == CtFieldSumType.First) {
            return rows.isEmpty() ? null : valueMode.getValue(baseDataPropInfoMap, fldProperties, rows.get(0));
        }
        List<Object> values = values(baseDataPropInfoMap, fldProperties, rows);
        // Counts non-null values, not rows: three rows with one null give 2, and no values give 0
        // because this runs before the empty check.
        if (sumType == CtFieldSumType.Count) {
            return BigDecimal.valueOf(values.size());
        }
        // For Max, Min, Sum and the average, no values give null rather than zero.
        if (values.isEmpty()) {
            return null;
        }
        if (sumType == CtFieldSumType.Max || sumType == CtFieldSumType.Min) {
            // Values must be comparable to each other; on a tie the earlier value stays, because
            // only a strictly larger or smaller value replaces best.
            Comparable best = (Comparable) values.get(0);
            for (Object value : values) {
                int c = ((Comparable) value).compareTo(best);
                best = sumType == CtFieldSumType.Max ? (c > 0 ? (Comparable) value : best) : (c < 0 ? (Comparable) value : best);
            }
            return best;
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (Object value : values) {
            // Each value goes through its string form, so numbers and numeric strings both add up;
            // a non-numeric one makes the BigDecimal constructor throw NumberFormatException.
            sum = sum.add(new BigDecimal(value.toString()));
        }
        // Any sum type not handled above is averaged to 10 decimals, half up, with trailing zeros
        // stripped: 1, 2, 2 give 1.6666666667, and 2, 4 give 3.
        return sumType == CtFieldSumType.Sum ? sum : sum.divide(BigDecimal.valueOf(values.size()), 10, RoundingMode.HALF_UP).stripTrailingZeros();
    }
}
