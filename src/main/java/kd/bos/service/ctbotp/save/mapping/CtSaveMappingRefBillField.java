/*
 * Maps a referenced-bill value from incoming data onto a target bill's reference property by
 * queuing a set-value request instead of writing the row now. The value is dropped when it lacks a
 * primary key, or when it names a bill type other than the one the target property expects.
 * Otherwise the row, target property, source key, owning bill id and the value itself go into the
 * batch manager's ref-bill queue.
 */
package kd.bos.service.ctbotp.save.mapping;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.entity.ctbotp.CtDataRefBillValue;
import kd.bos.entity.property.RefBillProp;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.DynamicObjectUtil;
import kd.bos.service.ctbotp.save.batchrequest.CtSaveBatchRequestManager;
import kd.bos.service.ctbotp.save.batchrequest.CtSaveRefBillFieldSetValueRequest;

public class CtSaveMappingRefBillField extends AbstractCtSaveMappingOrgSplitField {

    @Override
    public RefBillProp getTargetFieldProp() {
        return (RefBillProp) super.getTargetFieldProp();
    }

    @Override
    public void initialize(CtSaveContext ctSaveContext, CtDataEntityField ctDataEntityField, DynamicProperty firstLevelProp) {
        super.initialize(ctSaveContext, ctDataEntityField, firstLevelProp);
    }

    @Override
    public synchronized void calcAndMappingValue(DynamicObject dynamicObject, CtDataEntityFieldValue ctDataEntityFieldValue, CtSaveBatchRequestManager batchRequestService) {
        if (ctDataEntityFieldValue == null) return;
        if (StringUtils.isBlank(ctDataEntityFieldValue.getRefBillValue())) return;
        // A reference without a bill key has nothing to resolve later, so it is skipped.
        if(StringUtils.isBlank(ctDataEntityFieldValue.getRefBillValue().getBillPkVal()))return;

        CtDataRefBillValue refBillValue = ctDataEntityFieldValue.getRefBillValue();
        RefBillProp targetRefBillProp = this.getTargetFieldProp();
        String tgtBillEntityNumber = targetRefBillProp.getBillEntityId();
        String srcBillEntityNumber = refBillValue.getBillEntityNumber();
        // The type check applies only when both entity numbers are present. A source naming bill
        // type A against a target expecting B is skipped, while a blank number on either side lets
        // the value through.
        if (StringUtils.isNotBlank(srcBillEntityNumber) && StringUtils.isNotBlank(tgtBillEntityNumber) && !StringUtils.equals(tgtBillEntityNumber, srcBillEntityNumber))return;

        CtSaveRefBillFieldSetValueRequest setValueRequest = new CtSaveRefBillFieldSetValueRequest();
        // No source-org handler is attached to this request.
        setValueRequest.setSrcOrg_GetHandler(null);
        setValueRequest.setTargetFieldProp(this.getTargetFieldProp());
        setValueRequest.setActiveRow(dynamicObject);
        setValueRequest.setSourceRefId(refBillValue.getBillPkVal());
        setValueRequest.setTargetBillId(DynamicObjectUtil.getBillIdByDynamic(dynamicObject));
        setValueRequest.setCtDataRefBillValue(refBillValue);
       batchRequestService.getBatchRefBill().getRequests().add(setValueRequest);
    }

}
