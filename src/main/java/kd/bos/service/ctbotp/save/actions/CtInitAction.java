/*
 * First step of a save: records, for every incoming bill, the source bills it comes from (the
 * sBillId values of its "billhead_lk" rows), keyed by target bill id: the bill's own id in a
 * forward save, the tBillId of its first link in a reverse one. With no data the chain stops.
 */
package kd.bos.service.ctbotp.save.actions;

import java.util.HashSet;
import java.util.List;

import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.util.CollectionUtils;

/**
 * 初始化
 */
public class CtInitAction extends AbstractCtSaveAction {

    public CtInitAction(CtSaveContext context, CtSaveResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        List<CtDataEntity> data = context.getCtSaveArgs().getData();
        if (CollectionUtils.isEmpty(data)) {
            context.setSkipNextAction(true);
            return;
        }
        boolean forward = SyncTypeEnum.FORWARD.getValue().equals(context.getCtSaveArgs().getSyncType());
        for (CtDataEntity ctDataEntity : data) {
            Long tBillId = forward ? ctDataEntity.getId() : null;
            for (CtDataEntity link : ctDataEntity.getChildEntity("billhead_lk")) {
                Long sBillId = linkValue(link, "sBillId");
                if (tBillId == null) {
                    tBillId = linkValue(link, "tBillId");
                }
                if (sBillId != null) {
                    context.getBillIdMaps().computeIfAbsent(tBillId, k -> new HashSet<>()).add(sBillId);
                }
            }
        }
    }

    /**
     * 关联记录中某个id字段的值
     */
    protected static Long linkValue(CtDataEntity link, String name) {
        for (CtDataEntityField field : link.getFields()) {
            if (name.equals(field.getName()) && field.getValue() != null && field.getValue().getValue() != null) {
                return Long.valueOf(field.getValue().getValue());
            }
        }
        return null;
    }
}
