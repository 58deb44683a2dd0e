/*
 * Keeps the additive mode's read, rounding and conversion, but ignores the old value.
 */
package kd.bos.service.ctbotp.track.wblogicunit;

import java.math.BigDecimal;

/**
 * @Description 覆盖回写：字段值替换为回写数量
 */
public class CtWriteBackCover extends CtWriteBackAdd {

    @Override
    protected BigDecimal calc(BigDecimal oldValue, BigDecimal qty) {
        return qty;
    }
}
