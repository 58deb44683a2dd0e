/*
 * An attachment field value queued for a target row: setValue reads the source bill and sends,
 * as a list, the attachments that the mapped source rows (by id) hold in the source attachment
 * field.
 */
package kd.bos.service.ctbotp.convert.batchrequest;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.ctbotp.CtDataBaseDataValue;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.service.ctbotp.convert.mapping.CtMappingAttachmentField;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 附件字段赋值请求
 */
public class CtAttachmentFieldSetValueRequest extends CtSetValueRequest {

    private CtFieldMapItem fieldMapItem;
    private CtMappingAttachmentField mappingField;
    /**
     * Primary keys of the source rows whose attachments are carried. Rows not listed are skipped,
     * so the default empty list yields an empty list value.
     */
    private List<Object> srcRowIds = new ArrayList<>();
    /**
     * Key of the source bill that setValue loads.
     */
    private Object srcBillPk;
    private Object srcEntryPk;

    public void setFieldMapItem(CtFieldMapItem fieldMapItem) {
        this.fieldMapItem = fieldMapItem;
    }

    public void setMappingField(CtMappingAttachmentField mappingField) {
        this.mappingField = mappingField;
    }

    public void setSrcRowIds(List<Object> srcRowIds) {
        this.srcRowIds = srcRowIds;
    }

    public void setSrcBillPk(Object srcBillPk) {
        this.srcBillPk = srcBillPk;
    }

    public void setSrcEntryPk(Object srcEntryPk) {
        this.srcEntryPk = srcEntryPk;
    }

    @Override
    public void setValue() {
        AttachmentProp prop = mappingField.getSrcAttachmentProp();
        // Climbs to the root entity type so the whole bill is loaded, even when the attachment
        // field lives on an entry or sub-entry.
        DynamicObjectType billType = prop.getParent();
        while (billType.getParent() != null) {
            billType = billType.getParent();
        }
        List<DynamicObject> rows = new ArrayList<>();
        // Each queued request loads its own bill in a separate read.
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(srcBillPk, billType);
        // Starts the walk at the bill, looking for rows of the entity that owns the attachment
        // field.
        collect(bill, prop.getParent(), rows);
        List<CtDataBaseDataValue> values = new ArrayList<>();
        for (DynamicObject row : rows) {
            // contains compares with equals, so the listed ids must have the same type as the row
            // keys (a Long key does not match an Integer id).
            if (!srcRowIds.contains(row.getPkValue())) {
                continue;
            }
            for (Object item : row.getDynamicObjectCollection(prop.getName())) {
                DynamicObject attachment = (DynamicObject) item;
                // An attachment row that has an fbasedataid property gives that value, otherwise
                // its own key; a DynamicObject value is then replaced by its key.
                Object id = attachment.containsProperty("fbasedataid") ? attachment.get("fbasedataid") : attachment.getPkValue();
                CtDataBaseDataValue value = new CtDataBaseDataValue();
                value.setId(String.valueOf(id instanceof DynamicObject ? ((DynamicObject) id).getPkValue() : id));
                values.add(value);
            }
        }
        // The list is kept in newValue and is also written through the mapping field onto the
        // active target row.
        newValue = CtDataEntityFieldValue.CreateBaseDataListValue(values);
        mappingField.setAttachmentPropValue(activeRow, newValue);
    }

    /**
     * 单据中属于该实体的各行
     */
    private static void collect(DynamicObject row, DynamicObjectType entity, List<DynamicObject> rows) {
        // A bill that loadSingle did not find contributes no rows, which ends in an empty value.
        if (row == null) {
            return;
        }
        // Rows match by entity name; a matched row's children are not searched.
        if (row.getDataEntityType().getName().equals(entity.getName())) {
            rows.add(row);
            return;
        }
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            // Only entry properties are descended into; other properties are ignored.
            if (p instanceof kd.bos.entity.property.EntryProp) {
                for (DynamicObject child : row.getDynamicObjectCollection(p.getName())) {
                    collect(child, entity, rows);
                }
            }
        }
    }
}
