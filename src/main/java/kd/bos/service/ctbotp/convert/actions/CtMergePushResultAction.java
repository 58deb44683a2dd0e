/*
 * Collects the built target bills for the save, with the source bills of each.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtExtendedDataEntity;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;

/**
 * 合并下推结果
 */
public class CtMergePushResultAction extends AbstractCtConvertAction {

    public CtMergePushResultAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void doAction() {
        // Each target bill head adds its bill to the save list, its id to the target ids, and its
        // source bill ids to the saving map.
        for (CtExtendedDataEntity head : getTargetExtendedDataEntities().FindByEntityKey(context.getTargetEntityNumber())) {
            CtDataEntity bill = head.getCtDataEntity();
            List<Object> srcBillIds = new ArrayList<>(getSourceBillIds((List<DynamicObject>) head.getValue("ConvertSource")));
            resultManager.getTargetCtDataObjects().add(bill);
            resultManager.getTargetBillIds().add(bill.getId());
            resultManager.getSavingTargetBillSourceIds().put(bill.getId(), srcBillIds);
            for (Object srcBillId : srcBillIds) {
                // Each source bill points to this target bill; if a source bill feeds several
                // target bills, the last put wins.
                resultManager.getSourceTargetIdMap().put((Long) srcBillId, bill.getId());
            }
        }
        // When the save list is still empty after this, the following actions are skipped because
        // there is nothing to save.
        if (resultManager.getTargetCtDataObjects().isEmpty()) {
            setSkipNextAction(true);
        }
    }
}
