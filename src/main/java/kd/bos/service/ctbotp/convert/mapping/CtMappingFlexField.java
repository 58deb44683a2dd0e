/*
 * Maps a flex field: the source flex value id of the rows is queued, and the batch turns it into
 * its dimension values (by base-data form and number) for the target to rebuild.
 */
package kd.bos.service.ctbotp.convert.mapping;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.property.FlexProp;
import kd.bos.service.ctbotp.convert.batchrequest.CtBatchRequestManager;
import kd.bos.service.ctbotp.convert.batchrequest.CtFlexFieldSetValueRequest;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;

/**
 * 弹性域字段映射
 */
public class CtMappingFlexField extends CtMappingField {

    /**
     * Queues a flex-field request on the batch manager and writes nothing to activeRow, so the
     * flex values of many rows are resolved together later.
     */
    @Override
    public void calcAndMappingValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties,
            List<DynamicObject> sourceRows, CtDataEntity activeRow, CtBatchRequestManager batchRequestManager) {
        List<CtSourceFieldVariable> srcVars = getSrcFieldVars();
        // Only the first source variable counts; with none, or with one whose field is not a flex
        // property, the target field is left unset.
        if (srcVars.isEmpty() || !(srcVars.get(0).getSourceField() instanceof FlexProp)) {
            return;
        }
        FlexProp srcFlexProp = (FlexProp) srcVars.get(0).getSourceField();
        // The union mode combines the source rows, and the result may be the flex row itself or
        // just its id.
        Object flexId = calcMapValue(baseDataPropInfoMap, fldProperties, sourceRows);
        CtFlexFieldSetValueRequest request = new CtFlexFieldSetValueRequest();
        request.setTargetFieldProp(targetFieldProp);
        request.setActiveRow(activeRow);
        // The request always carries an id: a loaded flex row with primary key 1001 becomes 1001.
        request.setFlexId(flexId instanceof DynamicObject ? ((DynamicObject) flexId).getPkValue() : flexId);
        request.setSrcFlexProp(srcFlexProp);
        // The base-data property is looked up by the flex field's base property key among the
        // properties of the flex field's parent entity.
        request.setBasedataProp(srcFlexProp.getParent().getProperties().get(srcFlexProp.getBasePropertyKey()));
        batchRequestManager.getBatchFlex().getRequests().add(request);
    }
}
