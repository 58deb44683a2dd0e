/*
 * Sets each rule's bizField to its bizValue on the row.
 */
package kd.bos.service.ctbotp.track.wblogicunit;

import java.util.List;

import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.ctbotp.track.CtWriteBackContext;
import kd.bos.service.ctbotp.track.bizentity.CtWRule;

/**
 * @Description 业务规则：回写时给规则指定的字段赋值
 */
public class CtBizRuleLogic implements ICtWriteBackLogic {

    /**
     * The context is accepted but not read.
     */
    public CtBizRuleLogic(CtWriteBackContext writeBackContext) {
    }

    @Override
    public void doWriteBack(RowDataModel rowDataModel, List<CtWRule> ruleSet) {
        for (CtWRule rule : ruleSet) {
            // Only a rule without bizField is skipped; a null bizValue is still written.
            if (rule.getBizField() != null) {
                rowDataModel.setValue(rule.getBizField(), rule.getBizValue());
            }
        }
    }
}
