/*
 * Last step of a reverse save: writes the mapped header fields onto the stored bills they go back
 * to (each incoming bill names its stored bill in its "billhead_lk" tBillId) and reports them.
 * A bill that is no longer stored is reported against its source bills.
 */
package kd.bos.service.ctbotp.save.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.entity.ctbotp.runtime.CtReportManager;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * 反写源单
 */
public class CtSaveReverseAction extends AbstractCtSaveAction {

    public CtSaveReverseAction(CtSaveContext context, CtSaveResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        List<DynamicObject> changes = resultManager.getTargetDataObjects();
        // When the earlier steps built no target objects, nothing is written back and no plug-in
        // event fires.
        if (CollectionUtils.isEmpty(changes)) {
            return;
        }
        // Maps each stored bill id (a link's tBillId) to the incoming bill that names it. If two
        // incoming bills name the same stored bill, putIfAbsent keeps the first.
        Map<Long, CtDataEntity> dataByBill = new HashMap<>();
        for (CtDataEntity ctDataEntity : context.getCtSaveArgs().getData()) {
            for (CtDataEntity link : ctDataEntity.getChildEntity("billhead_lk")) {
                dataByBill.putIfAbsent(CtInitAction.linkValue(link, "tBillId"), ctDataEntity);
            }
        }
        Object[] ids = changes.stream().map(DynamicObject::getPkValue).toArray();
        // Loads the stored bills by the primary keys of the built objects. A key missing from the
        // returned map means that bill is not stored, so it is reported as a failure below.
        Map<Object, DynamicObject> stored = BusinessDataServiceHelper.loadFromCache(ids, context.getTargetMainType());
        CtReportManager targetReporter = resultManager.getTargetReporter();
        String notFound = ResManager.loadKDString("反写的单据不存在。", "CtSaveReverseAction_0", "bos-mservice-ctbotp");
        List<DynamicObject> bills = new ArrayList<>();
        for (DynamicObject change : changes) {
            Long id = (Long) change.getPkValue();
            DynamicObject bill = stored.get(id);
            if (bill == null) {
                targetReporter.addFailId(id, notFound);
                continue;
            }
            // Only the incoming bill's header fields are copied, and only those the stored bill
            // has. Values come from the built object, not from the raw incoming values. Each built
            // object's id is expected to match a tBillId collected above.
            for (CtDataEntityField field : dataByBill.get(id).getFields()) {
                if (bill.containsProperty(field.getName())) {
                    bill.set(field.getName(), change.get(field.getName()));
                }
            }
            bills.add(bill);
            targetReporter.getSuccessIds().add(id);
        }
        if (!bills.isEmpty()) {
            // One update call writes all found bills together. It is skipped when every bill was
            // missing.
            SaveServiceHelper.update(bills.toArray(new DynamicObject[0]));
        }
        // The target report counts as a success only when no id failed, including any failures
        // recorded before this step.
        targetReporter.setSuccess(targetReporter.getFailIds().isEmpty());
        // Each failed target bill is reported against every source bill it came from, using the
        // map CtInitAction filled. For example, target 7 from sources 3 and 4 gives two source
        // failures with the same message.
        for (Map.Entry<Long, String> fail : targetReporter.getFailIds().entrySet()) {
            Set<Long> sIds = context.getBillIdMaps().get(fail.getKey());
            if (sIds != null) {
                sIds.forEach(sId -> resultManager.getReporter().addFailId(sId, fail.getValue()));
            }
        }
        // Success is recorded on the source reporter under the target bill ids.
        resultManager.getReporter().addSuccessIds(targetReporter.getSuccessIds());

        // Plug-ins such as CtSaveLinkPlugIn receive the outcome, so link records are written only
        // for the target bills whose update went through.
        AfterTargetBillOperationEventArgs args = new AfterTargetBillOperationEventArgs();
        args.setSaveSuccessIds(targetReporter.getSuccessIds());
        args.setSubmitSuccessIds(targetReporter.getSubmitSuccessIds());
        args.setAuditSuccessIds(targetReporter.getAuditSuccessIds());
        args.setFailIds(targetReporter.getFailIds());
        args.setCtBillLks(resultManager.getCtBillLks());
        context.getPlugInProxy().fireAfterTargetBillOperation(args);
    }
}
