/*
 * Maps a field whose target is a plain or base-data property. A plain value (text) is converted
 * to the property's type and set on the row at once. A base-data value names the row by number;
 * it is queued and looked up in this tenant with the other base-data values of the request.
 */
package kd.bos.service.ctbotp.save.mapping;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.entity.property.BasedataProp;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.DynamicObjectUtil;
import kd.bos.service.ctbotp.save.batchrequest.CtSaveBatchOrgSeprFieldSetValue;
import kd.bos.service.ctbotp.save.batchrequest.CtSaveBatchRequestManager;
import kd.bos.service.ctbotp.save.batchrequest.CtSaveSetValueRequest;

/**
 * 保存字段映射
 */
public class CtSaveMappingField implements ICtSaveMappingField {

    /**
     * Set only by initialize, which ICtSaveMappingField.create calls right after construction.
     * Every other method reads targetFieldProp, so none of them may run before initialize.
     */
    protected CtSaveContext ctSaveContext;
    protected CtDataEntityField ctDataEntityField;
    /**
     * The target form's property with the incoming field's name. Whether it is a BasedataProp
     * decides between queuing and setting at once, and its property type drives toValue.
     */
    private DynamicProperty targetFieldProp;

    @Override
    public void initialize(CtSaveContext ctSaveContext, CtDataEntityField ctDataEntityField, DynamicProperty firstLevelProp) {
        this.ctSaveContext = ctSaveContext;
        this.ctDataEntityField = ctDataEntityField;
        this.targetFieldProp = firstLevelProp;
    }

    public DynamicProperty getTargetFieldProp() {
        return targetFieldProp;
    }

    /**
     * A null value leaves the row untouched. A base-data value is not set here: the row stays
     * empty for this field until the batch request runs. Any other kind is converted and written
     * at once.
     */
    @Override
    public synchronized void calcAndMappingValue(DynamicObject dynamicObject, CtDataEntityFieldValue ctDataEntityFieldValue,
            CtSaveBatchRequestManager batchRequestService) {
        if (ctDataEntityFieldValue == null) {
            return;
        }
        if (targetFieldProp instanceof BasedataProp) {
            if (ctDataEntityFieldValue.getBaseDataValue() == null) {
                return;
            }
            CtSaveSetValueRequest request = new CtSaveSetValueRequest();
            request.setTargetFieldProp(targetFieldProp);
            request.setActiveRow(dynamicObject);
            // The row, its bill id and the incoming base-data value are all kept on the request so
            // the batch step can set the found value on that exact row later.
            request.setTargetBillId(DynamicObjectUtil.getBillIdByDynamic(dynamicObject));
            request.setBaseDataValue(ctDataEntityFieldValue.getBaseDataValue());
            batchRequestService.getBatchOrgSepr().getRequests().add(request);
            return;
        }
        // setValueFast writes straight onto the row. A text that fails toValue's parsing throws
        // here and leaves the row unchanged.
        targetFieldProp.setValueFast(dynamicObject, toValue(ctDataEntityFieldValue.getValue()));
    }

    /**
     * Works from the field's own value rather than a row. For base data it looks the id up at once
     * by number through findId instead of queuing it.
     */
    @Override
    public synchronized Object calcMapValue() {
        CtDataEntityFieldValue value = ctDataEntityField.getValue();
        if (value == null) {
            return null;
        }
        if (targetFieldProp instanceof BasedataProp) {
            return value.getBaseDataValue() == null ? null
                : CtSaveBatchOrgSeprFieldSetValue.findId((BasedataProp) targetFieldProp, value.getBaseDataValue().getNumber());
        }
        return toValue(value.getValue());
    }

    /**
     * 文本值转为目标字段类型的值；日期为毫秒数或 yyyy-MM-dd[ HH:mm:ss]
     */
    private Object toValue(String text) {
        // Blank text is returned as is for every type, so an empty Long field gets the empty text
        // rather than a number. Bad numeric text throws NumberFormatException from valueOf or
        // BigDecimal.
        Class<?> type = targetFieldProp.getPropertyType();
        if (StringUtils.isBlank(text) || type == String.class || type == Object.class) {
            return text;
        }
        if (type == Long.class) {
            return Long.valueOf(text);
        }
        if (type == Integer.class) {
            return Integer.valueOf(text);
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(text);
        }
        if (type == Boolean.class) {
            // Only "true" in any letter case, or "1", gives true; for example "yes" or "0" gives
            // false.
            return Boolean.valueOf(text) || "1".equals(text);
        }
        if (type == Date.class) {
            // All-digit text is read as epoch milliseconds, so "0" is the epoch start. Otherwise
            // text longer than 10 characters uses the date-time pattern and shorter text the date
            // pattern. A parse failure is rethrown with the property name and the text.
            if (text.chars().allMatch(Character::isDigit)) {
                return new Date(Long.parseLong(text));
            }
            try {
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException(targetFieldProp.getName() + ": " + text, e);
            }
        }
        // Types not listed above get the raw text.
        return text;
    }
}
