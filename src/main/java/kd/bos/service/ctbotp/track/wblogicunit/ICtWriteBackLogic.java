/*
 * Declares one write-back step that works on a row data model with a list of rules, plus a factory
 * that builds the full chain of steps for one write-back context.
 */
package kd.bos.service.ctbotp.track.wblogicunit;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.ctbotp.track.CtWriteBackContext;
import kd.bos.service.ctbotp.track.bizentity.CtWRule;

/**
* @Description 回写逻辑接口
*/
public interface ICtWriteBackLogic {

    /**
     * 执行具体的回写逻辑
     * @param rowDataModel
     * @param ruleSet
     */
    void doWriteBack(RowDataModel rowDataModel, List<CtWRule> ruleSet);

    /**
     * Each call makes new instances that share the given context, in fixed list order: commit
     * amount, unit conversion, business rule, excess check, close row.
     */
    static List<ICtWriteBackLogic> create(CtWriteBackContext writeBackContext){
        List<ICtWriteBackLogic> actions = new ArrayList<>();
        actions.add(new CtCommitAmountLogic(writeBackContext));
        actions.add(new CtUnitTransLogic(writeBackContext));
        actions.add(new CtBizRuleLogic(writeBackContext));
        actions.add(new CtExcessCheckLogic(writeBackContext));
        actions.add(new CtCloseRowLogic(writeBackContext));

        return actions;
    }
}
