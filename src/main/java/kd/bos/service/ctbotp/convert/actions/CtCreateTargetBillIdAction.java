/*
 * Gives each target bill its id: for a reverse push the id of the bill the source bill was pushed
 * from, for a cover push the target bill pushed before (the bill is then updated), else a new id.
 */
package kd.bos.service.ctbotp.convert.actions;

import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.id.ID;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroup;

/**
 * 创建目标单id
 */
public class CtCreateTargetBillIdAction extends AbstractCtConvertAction {

    public CtCreateTargetBillIdAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        boolean reverse = SyncTypeEnum.REVERSE.getValue().equals(context.getCtPushArgs().getSyncType());
        for (CtSourceRowsGroup bill : getSourceRowsGroupRoot().getChildGroupList()) {
            Long srcBillId = getSourceBillIds(bill.getSourceRows()).iterator().next();
            Long targetBillId = null;
            if (reverse) {
                for (CtBillLk link : context.getCtBillLks()) {
                    if (srcBillId.equals(link.getTBillId())) {
                        targetBillId = link.getSBillId();
                    }
                }
            } else if (ruleContext.getCoverTargetBillIds().containsKey(srcBillId)) {
                targetBillId = ruleContext.getCoverTargetBillIds().get(srcBillId);
                bill.setConver(true);
            }
            bill.setTargetBillId(targetBillId == null ? ID.genLongId() : targetBillId);
        }
    }
}
