/*
 * Turns an incoming flex-field value into a deferred write. Rather than setting the target
 * property directly, calcAndMappingValue packages the active row, target property, field
 * description, bill id and flex value into a set-value request. It then appends that request to
 * the batch manager's flex-field queue, which applies it later.
 */
package kd.bos.service.ctbotp.save.mapping;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.DynamicObjectUtil;
import kd.bos.service.ctbotp.save.batchrequest.CtSaveBatchRequestManager;
import kd.bos.service.ctbotp.save.batchrequest.CtSaveFlexFieldSetValueRequest;

public class CtSaveMappingFlexField extends CtSaveMappingField {

    @Override
    public void initialize(CtSaveContext ctSaveContext, CtDataEntityField ctDataEntityField, DynamicProperty firstLevelProp) {
        super.initialize(ctSaveContext, ctDataEntityField, firstLevelProp);
        // Kept on this instance because every queued request carries it into setCtDataEntityField.
        this.ctDataEntityField = ctDataEntityField;

    }

    @Override
    public synchronized void calcAndMappingValue(DynamicObject dynamicObject, CtDataEntityFieldValue ctDataEntityFieldValue, CtSaveBatchRequestManager batchRequestService) {

        if (ctDataEntityFieldValue == null) return;

        // Only a flex value with a non-null, non-zero flex id is queued. A missing flex value, a
        // null id or an id of 0 leaves the row untouched, so nothing is written for it.
        if(ctDataEntityFieldValue.getFlexValue() != null && ctDataEntityFieldValue.getFlexValue().getFlexId() != null && ctDataEntityFieldValue.getFlexValue().getFlexId() != 0){
            CtSaveFlexFieldSetValueRequest setValueRequest = new CtSaveFlexFieldSetValueRequest();
            setValueRequest.setMappingField(this);
            setValueRequest.setTargetFieldProp(this.getTargetFieldProp());
            setValueRequest.setActiveRow(dynamicObject);
            setValueRequest.setCtDataEntityField(ctDataEntityField);
            setValueRequest.setTargetBillId(DynamicObjectUtil.getBillIdByDynamic(dynamicObject));
            setValueRequest.setCtDataFlexValue(ctDataEntityFieldValue.getFlexValue());
            setValueRequest.setFlexId(ctDataEntityFieldValue.getFlexValue().getFlexId());
            batchRequestService.getBatchFlexField().getRequests().add(setValueRequest);
        }

    }

    @Override
    public synchronized  Object calcMapValue() {
        // Returns null because a flex value reaches the row only through the queued request, never
        // as a directly computed value.
        return null;
    }


}
