/*
 * Refuses to push a bill again where the rule pushes each bill once: a bill whose push is still
 * running, or which has a target bill already, is reported and left out. The check is the one
 * the batch engine runs.
 */
package kd.bos.service.ctbotp.convert.actions;

import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.batchactions.CtBatchPushAgainCheckAction;

/**
 * 再次下推检查
 */
public class CtPushAgainCheckAction extends CtBatchPushAgainCheckAction {

    public CtPushAgainCheckAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }
}
