/*
 * Maps a source field onto a target attachment field during conversion. initialize first checks
 * whether the field map is, in effect, a bare reference to a source attachment property. If it is,
 * the mapping reads the id of the row that owns the attachment and gathers those ids as a list; if
 * not, it keeps the parent's value source but still gathers a list. calcAndMappingValue then
 * either writes an empty attachment list at once or queues a CtAttachmentFieldSetValueRequest that
 * carries the gathered ids and the bill and entry keys of the first source row. initialize must
 * run first, because calcAndMappingValue relies on srcAttachmentProp and on the rebuilt unionMode.
 */
package kd.bos.service.ctbotp.convert.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.entity.ctbotp.CtCRValByCondition;
import kd.bos.entity.ctbotp.CtCRValByConditions;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.entity.ctbotp.CtFieldConvertType;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.ctbotp.CtFieldSumType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.batchrequest.CtAttachmentFieldSetValueRequest;
import kd.bos.service.ctbotp.convert.batchrequest.CtBatchRequestManager;
import kd.bos.service.ctbotp.convert.getvaluemode.CtGetSourceFieldValue;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;
import kd.bos.service.ctbotp.convert.unionmode.CtGetListValue;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;

public class CtMappingAttachmentField extends CtMappingField {

    /**
     * Set by initialize. Null means the mapping is not a plain source attachment reference, and
     * calcAndMappingValue then writes an empty list and queues nothing.
     */
    private AttachmentProp srcAttachmentProp;

    public AttachmentProp getSrcAttachmentProp() {
        return srcAttachmentProp;
    }

    public CtDataEntityField getTargetAttachmentProp() {
        return this.targetFieldProp;
    }

    /**
     * 查找源字段附件属性，找不到时返回null
     */
    private AttachmentProp findSrcAttachmentProp() {

        // The mapping qualifies only when its first variable is a source field variable and the
        // convert type shows no computation around it; other convert types leave this false.
        boolean getSourceField = false;
        if(!this.vars.isEmpty() && getVars().get(0) instanceof CtSourceFieldVariable) {
            if(this.fieldMapItem.getCtFieldConvertType() == CtFieldConvertType.SourceField) {
                getSourceField = true;
            } else if(this.fieldMapItem.getCtFieldConvertType() == CtFieldConvertType.Formula) {
                String formula = this.getFieldMap().getFormula()!=null && this.getFieldMap().getFormula().getExpression()!=null ?
                        this.getFieldMap().getFormula().getExpression() : "";
                // The whole formula must be the variable alone, ignoring outer spaces: "a.b"
                // against the variable "a.b" passes, while "a.b + 1" fails. A missing formula is
                // read as "", which never matches.
                if(StringUtils.equals(formula.trim(), this.vars.get(0).getVar().trim())) {
                    getSourceField = true;
                }
            } else if(this.fieldMapItem.getCtFieldConvertType() == CtFieldConvertType.ByCondition) {
                CtCRValByConditions conditions = this.getFieldMap().getValByConditions();
                if(conditions!=null && !conditions.getItems().isEmpty()) {
                    List<CtCRValByCondition> items = conditions.getItems();
                    boolean tempGetSourceField = true;
                    for(CtCRValByCondition condition : items) {
                        // Every condition must pass: its expression is null, equals the variable,
                        // or does not mention the variable at all. One condition that wraps the
                        // variable in a larger expression makes the result false, and a null or
                        // empty condition list also leaves it false.
                        tempGetSourceField = tempGetSourceField && (condition.getFormula().getExpression()==null ||
                                StringUtils.equals(condition.getFormula().getExpression().trim(), this.vars.get(0).getVar().trim()) ||
                                !condition.getFormula().getExpression().contains(this.vars.get(0).getVar().trim()));
                    }
                    getSourceField = tempGetSourceField;
                }
            }
        }
        if(getSourceField) {
            CtSourceFieldVariable var = (CtSourceFieldVariable)this.vars.get(0);
            if(var.getSourceField() instanceof AttachmentProp) {
                return (AttachmentProp)var.getSourceField();
            }
        }
        return null;
    }

    @Override
    public CtFieldSumType getFieldSumType() {

        CtFieldSumType sumType = super.getFieldSumType();
        // Attachments cannot be aggregated, so these five types fall back to First; any other type
        // passes through unchanged.
        if(sumType== CtFieldSumType.Sum
                || sumType==CtFieldSumType.Average
                || sumType==CtFieldSumType.Count
                || sumType==CtFieldSumType.Max
                || sumType==CtFieldSumType.Min) {
            // 附件不支持聚合类型
            return CtFieldSumType.First;
        }
        return sumType;
    }

    @Override
    public void initialize(CtSingleRuleContext ruleContext, CtFieldMapItem fieldMapItem) {

        // The parent sets up vars, fieldMapItem and unionMode, and both branches below read them,
        // so this call must come first.
        super.initialize(ruleContext, fieldMapItem);

        // 获取是否能找到源字段附件属性
        this.srcAttachmentProp = findSrcAttachmentProp();
        if(this.srcAttachmentProp!=null) {

            // 源主当前附件id属性
            String srcRowIdPropName = "id";
            // The owning row's id path is "id" for the header, "<entry>.id" for an entry, and
            // "<entry>.<subentry>.id" for a sub-entry; an entry named e1 gives "e1.id".
            IDataEntityType srcEntityType = this.srcAttachmentProp.getParent();
            if(srcEntityType instanceof SubEntryType) {
                srcRowIdPropName = String.format("%s.%s.id", srcEntityType.getParent().getName(), srcEntityType.getName());
            } else if(srcEntityType instanceof EntryType) {
                srcRowIdPropName = String.format("%s.id", srcEntityType.getName());
            }

            // The mapping now reads the owning row's id instead of the attachment value, and vars
            // is replaced so that later steps see the id field as the variable in use.
            ICtGetValueMode valueMode = new CtGetSourceFieldValue(ruleContext, srcRowIdPropName);
            this.unionMode = new CtGetListValue(this.getFieldSumType());
            this.unionMode.setValueMode(valueMode);
            this.vars = new ArrayList<>(this.unionMode.getValueMode().getVars());

            // 如果有绑定基础资料编码
            String baseEntityId = this.srcAttachmentProp.getBaseEntityId();
            if(StringUtils.isNotBlank(baseEntityId)) {
                this.getTargetFieldProp().setBaseDataNumber(baseEntityId);
            }

        } else {
            // 父类已创建unionMode
            ICtGetValueMode valueMode = this.unionMode.getValueMode();
            this.unionMode = new CtGetListValue(this.getFieldSumType());
            this.unionMode.setValueMode(valueMode);
        }
    }

    @Override
    public synchronized void calcAndMappingValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap,
                                                 Map<String, DynamicProperty> fldProperties,
                                                 List<DynamicObject> sourceRows,
                                                 CtDataEntity activeRow,
                                                 CtBatchRequestManager batchRequestManager) {

        if(this.srcAttachmentProp==null) {
            setAttachmentPropValue(activeRow, CtDataEntityFieldValue.CreateBaseDataListValue(null));
        }
        else {

            // With the union mode set up in initialize, this returns the collected owning-row ids
            // as a list.
            List<Object> srcRowIds = (List<Object>)calcMapValue(baseDataPropInfoMap, fldProperties, sourceRows);

            // The entry key is rebuilt with the same header, entry and sub-entry rules used in
            // initialize; the bill key always uses the header "id".
            String srcRowIdProp = "id";
            String srcBillRowIdProp = "id";
            if(this.srcAttachmentProp!=null) {
                IDataEntityType srcEntityType = this.srcAttachmentProp.getParent();
                if(srcEntityType instanceof SubEntryType) {
                    srcRowIdProp = String.format("%s.%s.id", srcEntityType.getParent().getName(), srcEntityType.getName());
                    DynamicObject object = sourceRows.get(0);
                } else if(srcEntityType instanceof EntryType) {
                    srcRowIdProp = String.format("%s.id", srcEntityType.getName());
                }
            }

            // Both keys come from the first source row only. An empty sourceRows throws, and a
            // property path missing from fldProperties gives null, which fails on getValue.
            Object sourceEntryPk = fldProperties.get(srcRowIdProp).getValue(sourceRows.get(0));
            Object sourceBillPk = fldProperties.get(srcBillRowIdProp).getValue(sourceRows.get(0));

            // 排队设置值
            CtAttachmentFieldSetValueRequest setValueRequest = new CtAttachmentFieldSetValueRequest();
            setValueRequest.setFieldMapItem(this.getFieldMap());
            setValueRequest.setMappingField(this);
            setValueRequest.setTargetFieldProp(this.getTargetFieldProp());
            setValueRequest.setActiveRow(activeRow);
            setValueRequest.setSrcRowIds(srcRowIds);
            setValueRequest.setSrcBillPk(sourceBillPk);
            setValueRequest.setSrcEntryPk(sourceEntryPk);
            // Nothing is copied here; the request waits in the batch manager's attachment list.
            batchRequestManager.getBatchAttachment().getRequests().add(setValueRequest);
        }
    }

    /**
     * 设置附件字段，值为null时设置为空附件列表
     */
    public void setAttachmentPropValue(CtDataEntity activeRow, CtDataEntityFieldValue newValue) {
        // Null becomes an empty attachment list, so this method never writes null to the target.
        if(newValue==null) {
            this.targetFieldProp.setValue(activeRow, CtDataEntityFieldValue.CreateBaseDataListValue(null));
            return;
        }
        this.targetFieldProp.setValue(activeRow, newValue);
    }

}
