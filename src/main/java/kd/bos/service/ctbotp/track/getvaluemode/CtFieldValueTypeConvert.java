/*
 * Converts between BigDecimal and a field's value type for the write-back units. Reading accepts
 * any value whose text is numeric, and writing narrows to the requested numeric or text type.
 */
package kd.bos.service.ctbotp.track.getvaluemode;

import java.math.BigDecimal;

/**
 * @Description 回写字段值类型转换：把回写结果转为字段的取值类型
 */
public class CtFieldValueTypeConvert {

    /**
     * 把数值转为指定类型；类型为空或不认识时原样返回
     */
    public Object convert(BigDecimal value, Class<?> fieldValueType) {
        if (fieldValueType == Integer.class || fieldValueType == int.class) {
            // Narrowing drops the fraction, so 2.75 becomes 2; values beyond the int range wrap.
            return value.intValue();
        } else if (fieldValueType == Long.class || fieldValueType == long.class) {
            return value.longValue();
        } else if (fieldValueType == Double.class || fieldValueType == double.class) {
            return value.doubleValue();
        } else if (fieldValueType == String.class) {
            // toPlainString avoids exponent notation, so 1E+3 is written as "1000".
            return value.toPlainString();
        }
        // A BigDecimal type, a null type or any unknown type gets the BigDecimal itself.
        return value;
    }

    /**
     * 把字段值读为数值；空值为 0
     */
    public static BigDecimal toBigDecimal(Object value) {
        // Null reads as zero. Other values go through toString, so non-numeric text throws
        // NumberFormatException.
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }
}
