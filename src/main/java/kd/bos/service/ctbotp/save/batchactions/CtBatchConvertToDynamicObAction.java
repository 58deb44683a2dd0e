/*
 * Converts one batch of a batch save. The batch chain has no filter step, so the bills whose
 * source bills were already refused (locked, or pushed before) are dropped here first; the rest
 * is converted as in a forward save, and their save appends the batch's entry rows.
 */
package kd.bos.service.ctbotp.save.batchactions;

import java.util.Map;

import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.service.ctbotp.save.actions.CtConvertToDynamicObAction;

/**
 * 分批保存构造目标单
 */
public class CtBatchConvertToDynamicObAction extends CtConvertToDynamicObAction {

    public CtBatchConvertToDynamicObAction(CtSaveContext context, CtSaveResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        Map<Long, String> refused = resultManager.getReporter().getFailIds();
        context.getCtSaveArgs().getData().removeIf(data -> refused.containsKey(data.getSrcBillId()));
        super.doAction();
    }
}
