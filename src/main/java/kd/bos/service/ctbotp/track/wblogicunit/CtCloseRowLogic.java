/*
 * Sets each rule's close field from a comparison of the write-back field with the control field,
 * so a row is reopened as well as closed.
 */
package kd.bos.service.ctbotp.track.wblogicunit;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.ctbotp.track.CtWriteBackContext;
import kd.bos.service.ctbotp.track.bizentity.CtWRule;
import kd.bos.service.ctbotp.track.getvaluemode.CtFieldValueTypeConvert;

/**
 * @Description 行关闭：回写字段的值达到控制数量时关闭行，否则打开行
 */
public class CtCloseRowLogic implements ICtWriteBackLogic {

    public CtCloseRowLogic(CtWriteBackContext writeBackContext) {
    }

    @Override
    public void doWriteBack(RowDataModel rowDataModel, List<CtWRule> ruleSet) {
        for (CtWRule rule : ruleSet) {
            // Both close and control fields are required; without either, the rule is skipped.
            if (rule.getCloseField() == null || rule.getMaxField() == null) {
                continue;
            }
            // A null value on either side counts as zero.
            BigDecimal value = CtFieldValueTypeConvert.toBigDecimal(rowDataModel.getValue(rule.getField()));
            BigDecimal maxValue = CtFieldValueTypeConvert.toBigDecimal(rowDataModel.getValue(rule.getMaxField()));
            // For example, value 10 against control 10 gives true (closed), while 9 gives false
            // (open).
            rowDataModel.setValue(rule.getCloseField(), value.compareTo(maxValue) >= 0);
        }
    }
}
