/*
 * Same flow as the additive mode but subtracts: 10 less 3 gives 7, and the result can go below
 * zero.
 */
package kd.bos.service.ctbotp.track.wblogicunit;

import java.math.BigDecimal;

/**
 * @Description 扣减回写：字段值减去回写数量
 */
public class CtWriteBackLessen extends CtWriteBackAdd {

    @Override
    protected BigDecimal calc(BigDecimal oldValue, BigDecimal qty) {
        return oldValue.subtract(qty);
    }
}
