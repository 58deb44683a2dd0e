/*
 * Maps a value onto a target field that refers to another bill. When the field map copies a source
 * field that is itself a bill reference, initialize records that property and sets up its
 * organization reference. calcAndMappingValue computes the referenced id and wraps it with the
 * referenced bill's metadata when that is known. It then queues a CtRefBillFieldSetValueRequest on
 * the batch manager rather than writing the target row directly.
 */
package kd.bos.service.ctbotp.convert.mapping;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataRefBillValue;
import kd.bos.entity.ctbotp.CtFieldConvertType;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.property.RefBillProp;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.batchrequest.CtBatchRequestManager;
import kd.bos.service.ctbotp.convert.batchrequest.CtRefBillFieldSetValueRequest;

public class CtMappingRefBillField extends AbstractCtMappingOrgSplitField {

    /**
     * 源单据属性
     */
    private RefBillProp srcRefBillProp;

    public RefBillProp getSrcRefBillProp() {
        return srcRefBillProp;
    }

    @Override
    public CtDataEntityField getTargetFieldProp() {
        return super.getTargetFieldProp();
    }

    /*
     * 系统内部初始化属性
     */
    @Override
    public void initialize(CtSingleRuleContext ruleContext, CtFieldMapItem fieldMapItem) {

        super.initialize(ruleContext, fieldMapItem);

        // 如果来源字段映射，可找到srcRefBillProp
        if(fieldMapItem.getCtFieldConvertType() == CtFieldConvertType.SourceField) {
            IDataEntityProperty srcProp = ruleContext.getContext().getSourceMainType().findProperty(fieldMapItem.getSourceFieldKey());
            if(srcProp instanceof RefBillProp) {
                this.srcRefBillProp = (RefBillProp)srcProp;
                // 初始化源参考组织属性
                String srcOrgFld = this.srcRefBillProp.getOrgProp();
                // The source reference names its organization field, which the parent uses to
                // prepare srcOrgFld_GetHandler; that handler is later passed with each request.
                initializeOrgReference(ruleContext, srcOrgFld);
            }
        }
    }

    @Override
    public synchronized Object calcMapValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap,
                                            Map<String, DynamicProperty> fldProperties,
                                            List<DynamicObject> sourceRows) {
        Object mapValue = super.calcMapValue(baseDataPropInfoMap, fldProperties, sourceRows);
        return mapValue;
    }

    @Override
    public synchronized void calcAndMappingValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap,
                                                 Map<String, DynamicProperty> fldProperties,
                                                 List<DynamicObject> sourceRows,
                                                 CtDataEntity activeRow,
                                                 CtBatchRequestManager batchRequestManager) {

        Object id = calcMapValue(baseDataPropInfoMap, fldProperties, sourceRows);
        // The check compares string forms, so null, an Integer 0, a Long 0 and the text "0" all
        // leave the target untouched and queue nothing.
        if(id==null || "0".equals(String.valueOf(id))) {
            return;
        }
        CtDataRefBillValue refBillValue;
        if(this.srcRefBillProp!=null) {
            // The id is converted to the primary key type of the referenced bill. The bill's
            // metadata then supplies the names of its key property and its bill number property.
            Object billIdVal = this.srcRefBillProp.convertPKValueType(this.srcRefBillProp.getComplexType(), id);
            String billEntityId = this.srcRefBillProp.getBillEntityId();
            BillEntityType billEntityType = (BillEntityType)EntityMetadataCache.getDataEntityType(billEntityId);
            String idPropName = billEntityType.getPrimaryKey().getName();
            String numberPropName = billEntityType.getBillNo();
            refBillValue = new CtDataRefBillValue(billEntityId, idPropName, billIdVal, numberPropName, null);
        } else {
            // With no known source reference, only the raw id is carried, with no entity or
            // property names.
            refBillValue = new CtDataRefBillValue(null, null, id, null, null);
        }

        // 排队设置值
        CtRefBillFieldSetValueRequest setValueRequest = new CtRefBillFieldSetValueRequest();
        setValueRequest.setFieldMapItem(this.getFieldMap());
        setValueRequest.setSrcOrg_GetHandler(this.srcOrgFld_GetHandler);
        setValueRequest.setTargetFieldProp(this.getTargetFieldProp());
        setValueRequest.setActiveRow(activeRow);
        setValueRequest.setSourceRefId(id);
        // The source rows are copied into the request's own list, so the request keeps them after
        // this call returns.
        setValueRequest.getSourceRows().addAll(sourceRows);
        setValueRequest.setRefBillValue(refBillValue);
        batchRequestManager.getBatchRefBill().getRequests().add(setValueRequest);
    }


}
