/*
 * Locks the source bills of a batched push, as a plain push does.
 */
package kd.bos.service.ctbotp.convert.batchactions;

import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.actions.CtDataMutexAction;

/**
 * 分批下推源单互斥
 */
public class CtBatchDataMutexAction extends CtDataMutexAction {

    public CtBatchDataMutexAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }
}
