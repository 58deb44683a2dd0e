/*
 * Hands each rule to the ICtWriteBack chosen by its write-back type, together with the shared
 * precision.
 */
package kd.bos.service.ctbotp.track.wblogicunit;

import java.util.List;

import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.ctbotp.track.CtWriteBackContext;
import kd.bos.service.ctbotp.track.bizentity.CtWRule;

/**
 * @Description 提交回写数量：按规则的回写类型把回写数量写入回写字段
 */
public class CtCommitAmountLogic implements ICtWriteBackLogic {

    private final CtWriteBackContext writeBackContext;

    public CtCommitAmountLogic(CtWriteBackContext writeBackContext) {
        this.writeBackContext = writeBackContext;
    }

    @Override
    public void doWriteBack(RowDataModel rowDataModel, List<CtWRule> ruleSet) {
        for (CtWRule rule : ruleSet) {
            // A new writer is created per rule from its type.
            ICtWriteBack writeBack = ICtWriteBack.create(rule.getWriteBackType());
            // The fourth argument is always null here.
            writeBack.doWriteBack(rowDataModel, rule.getField(), rule.getQty(), null, writeBackContext.getPrecision());
        }
    }
}
