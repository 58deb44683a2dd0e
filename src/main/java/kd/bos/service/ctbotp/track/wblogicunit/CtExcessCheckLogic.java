/*
 * Rejects the write-back when a rule's field value is greater than its control field's value.
 */
package kd.bos.service.ctbotp.track.wblogicunit;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.service.ctbotp.track.CtWriteBackContext;
import kd.bos.service.ctbotp.track.bizentity.CtWRule;
import kd.bos.service.ctbotp.track.getvaluemode.CtFieldValueTypeConvert;

/**
 * @Description 超额检查：回写字段的值超出控制数量时拒绝回写
 */
public class CtExcessCheckLogic implements ICtWriteBackLogic {

    public CtExcessCheckLogic(CtWriteBackContext writeBackContext) {
    }

    @Override
    public void doWriteBack(RowDataModel rowDataModel, List<CtWRule> ruleSet) {
        for (CtWRule rule : ruleSet) {
            // Rules without a control field are not checked.
            if (rule.getMaxField() == null) {
                continue;
            }
            Object value = rowDataModel.getValue(rule.getField());
            Object maxValue = rowDataModel.getValue(rule.getMaxField());
            // Only strictly greater fails: 10 against 10 passes and 10.5 against 10 throws. Nulls
            // count as zero, and the first failing rule stops the loop.
            if (CtFieldValueTypeConvert.toBigDecimal(value).compareTo(CtFieldValueTypeConvert.toBigDecimal(maxValue)) > 0) {
                // The message shows the raw field values, not the converted numbers.
                throw new KDBizException(ResManager.loadKDString("回写后%1$s的值%2$s超出了%3$s的值%4$s。",
                        "CtExcessCheckLogic_0", "bos-mservice-ctbotp", rule.getField(), value, rule.getMaxField(), maxValue));
            }
        }
    }
}
