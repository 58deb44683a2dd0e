/*
 * Writes one incoming field value onto a target bill row. create picks the mapping by the kind of
 * the target property of that name (flex, referenced bill, or any other field); a field the target
 * form lacks gives null.
 */
package kd.bos.service.ctbotp.save.mapping;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.batchrequest.CtSaveBatchRequestManager;

/**
 * 保存字段映射
 */
public interface ICtSaveMappingField {

    void initialize(CtSaveContext ctSaveContext, CtDataEntityField ctDataEntityField, DynamicProperty firstLevelProp);

    /**
     * 将值设置到行上，需要批量查询的值排入批量请求
     */
    void calcAndMappingValue(DynamicObject dynamicObject, CtDataEntityFieldValue ctDataEntityFieldValue,
            CtSaveBatchRequestManager batchRequestService);

    /**
     * 计算出的目标字段值
     */
    Object calcMapValue();

    static ICtSaveMappingField create(CtSaveContext context, CtDataEntityField ctDataEntityField) {
        DynamicProperty prop = (DynamicProperty) context.getTargetMainType().findProperty(ctDataEntityField.getName());
        if (prop == null) {
            return null;
        }
        ICtSaveMappingField mappingField;
        if (prop instanceof FlexProp) {
            mappingField = new CtSaveMappingFlexField();
        } else if (prop instanceof RefBillProp) {
            mappingField = new CtSaveMappingRefBillField();
        } else {
            mappingField = new CtSaveMappingField();
        }
        mappingField.initialize(context, ctDataEntityField, prop);
        return mappingField;
    }
}
