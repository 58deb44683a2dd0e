/*
 * First step of a batch save: besides the target-to-source bill map of CtInitAction, it records
 * the source bills of every bill sent in its first batch; only those are checked for repeated
 * pushes, later batches of a bill add rows to it.
 */
package kd.bos.service.ctbotp.save.batchactions;

import java.util.ArrayList;
import java.util.Set;

import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.save.CtSaveBacthContext;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.service.ctbotp.save.actions.CtInitAction;

/**
 * 分批保存初始化
 */
public class CtBatchInitAction extends CtInitAction {

    public CtBatchInitAction(CtSaveContext context, CtSaveResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        super.doAction();
        CtSaveBacthContext batchContext = new CtSaveBacthContext();
        context.setCtSaveBacthContext(batchContext);
        if (context.isSkipNextAction()) {
            return;
        }
        for (CtDataEntity ctDataEntity : context.getCtSaveArgs().getData()) {
            Set<Long> sBillIds = context.getBillIdMaps().get(ctDataEntity.getId());
            if (ctDataEntity.isFirstBatch() && sBillIds != null) {
                batchContext.getFirstMap().put(ctDataEntity.getId(), new ArrayList<>(sBillIds));
            }
        }
    }
}
