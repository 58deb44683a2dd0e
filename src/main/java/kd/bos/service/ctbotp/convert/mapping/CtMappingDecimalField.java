/*
 * Maps a decimal field computed by a formula or conditions: the result is sent as a plain number;
 * a result that is no number leaves the field empty.
 */
package kd.bos.service.ctbotp.convert.mapping;

import java.math.BigDecimal;

/**
 * 小数字段映射
 */
public class CtMappingDecimalField extends CtMappingField {

    @Override
    protected String toText(Object value) {
        try {
            return value == null ? null : new BigDecimal(value.toString()).toPlainString();
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
