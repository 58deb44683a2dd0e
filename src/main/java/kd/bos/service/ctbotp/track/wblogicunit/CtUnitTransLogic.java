/*
 * Converts each rule's write-back field value on the row into a base-unit quantity, rounded
 * HALF_UP to the precision held by the shared write-back context. Rules that have no base-quantity
 * field are skipped.
 */
package kd.bos.service.ctbotp.track.wblogicunit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.ctbotp.track.CtWriteBackContext;
import kd.bos.service.ctbotp.track.bizentity.CtWRule;
import kd.bos.service.ctbotp.track.getvaluemode.CtFieldValueTypeConvert;

/**
 * @Description 单位换算：回写字段的值乘以换算率写入基本单位数量字段
 */
public class CtUnitTransLogic implements ICtWriteBackLogic {

    private final CtWriteBackContext writeBackContext;

    public CtUnitTransLogic(CtWriteBackContext writeBackContext) {
        this.writeBackContext = writeBackContext;
    }

    @Override
    public void doWriteBack(RowDataModel rowDataModel, List<CtWRule> ruleSet) {
        for (CtWRule rule : ruleSet) {
            if (rule.getBaseQtyField() == null) {
                continue;
            }
            BigDecimal value = CtFieldValueTypeConvert.toBigDecimal(rowDataModel.getValue(rule.getField()));
            // For example, a value of 3 with a unit rate of 2.5 and precision 2 gives 7.5, which
            // is stored as 7.50.
            rowDataModel.setValue(rule.getBaseQtyField(),
                    value.multiply(rule.getUnitRate()).setScale(writeBackContext.getPrecision(), RoundingMode.HALF_UP));
        }
    }
}
