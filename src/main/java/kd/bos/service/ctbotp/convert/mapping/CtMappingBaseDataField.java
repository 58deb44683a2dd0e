/*
 * Maps a base-data field: the value is the id of a base-data row of this tenant; the row's id,
 * number and master id are sent (looked up in one query per base-data form), and the target field
 * names its own base-data form, where the target tenant finds the row by number.
 */
package kd.bos.service.ctbotp.convert.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.batchrequest.CtBatchRequestManager;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;

/**
 * 基础资料字段映射
 */
public class CtMappingBaseDataField extends CtMappingField {

    @Override
    public void initialize(CtSingleRuleContext ruleContext, CtFieldMapItem fieldMapItem) {
        super.initialize(ruleContext, fieldMapItem);
        if (targetProperty instanceof BasedataProp) {
            targetFieldProp.setBaseDataNumber(((BasedataProp) targetProperty).getBaseEntityId());
        }
    }

    @Override
    public void calcAndMappingValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties,
            List<DynamicObject> sourceRows, CtDataEntity activeRow, CtBatchRequestManager batchRequestManager) {
        String baseEntityId = targetFieldProp.getBaseDataNumber();
        for (CtSourceFieldVariable var : getSrcFieldVars()) {
            if (baseDataPropInfoMap.containsKey(var.getVar())) {
                baseEntityId = baseDataPropInfoMap.get(var.getVar()).getBaseEntityId();
                break;
            }
        }
        Object value = calcMapValue(baseDataPropInfoMap, fldProperties, sourceRows);
        List<Object> ids = new ArrayList<>();
        for (Object id : value instanceof Collection ? (Collection<?>) value : java.util.Collections.singletonList(value)) {
            Object pk = id instanceof DynamicObject ? ((DynamicObject) id).getPkValue() : id;
            if (pk != null && !"0".equals(String.valueOf(pk))) {
                ids.add(pk);
            }
        }
        batchRequestManager.getBatchOrgSepr().add(targetFieldProp, activeRow, baseEntityId, ids, value instanceof Collection);
    }
}
