/*
 * The main entity map of a rule: its source link entity (the bill, an entry or a sub-entry) gives
 * one source row per row, and the target bill and the target entry (and sub-entry) it links to are
 * built from those rows. It reads the source bill, entry and sub-entry ids, and the source bill
 * type; the target bill type comes from the field map whose target is the bill type field, if any.
 */
package kd.bos.service.ctbotp.convert.compiler;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.getvaluemode.CtGetSourceFieldValue;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;
import kd.bos.service.ctbotp.convert.mapping.ICtMappingField;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;

/**
 * 关联实体映射
 */
public class CtLinkEntityMap extends AbstractCtEntityMap {

    private final String sourceLinkEntityKey;
    private final ICtGetValueMode srcBillIdReader;
    private ICtGetValueMode srcEntryIdReader;
    private ICtGetValueMode srcSubEntryIdReader;
    private ICtGetValueMode srcBillTypeReader;
    private ICtMappingField mappingBillType;

    /**
     * @param sourceLinkEntityKey 源单关联实体，空为单据头
     * @param targetLinkEntityKey 目标单关联实体，空为单据头
     */
    public CtLinkEntityMap(CtSingleRuleContext ruleContext, String sourceLinkEntityKey, String targetLinkEntityKey) {
        BillEntityType sourceMainType = ruleContext.getContext().getSourceMainType();
        EntityType source = StringUtils.isBlank(sourceLinkEntityKey) ? null : sourceMainType.getAllEntities().get(sourceLinkEntityKey);
        this.sourceLinkEntityKey = source == null ? sourceMainType.getName() : source.getName();
        if (source instanceof SubEntryType) {
            sourceEntryKey = source.getParent().getName();
            sourceSubEntryKey = source.getName();
        } else if (source != null && source != sourceMainType) {
            sourceEntryKey = source.getName();
        }
        EntityType target = StringUtils.isBlank(targetLinkEntityKey) ? null
            : ruleContext.getContext().getTargetMainType().getAllEntities().get(targetLinkEntityKey);
        if (target instanceof SubEntryType) {
            targetEntryKey = target.getParent().getName();
            targetSubEntryKey = target.getName();
        } else if (target != null && target != ruleContext.getContext().getTargetMainType()) {
            targetEntryKey = target.getName();
        }
        srcBillIdReader = reader(ruleContext, "id");
        if (sourceEntryKey != null) {
            srcEntryIdReader = reader(ruleContext, sourceEntryKey + ".id");
        }
        if (sourceSubEntryKey != null) {
            srcSubEntryIdReader = reader(ruleContext, sourceSubEntryKey + ".id");
        }
        for (IDataEntityProperty property : sourceMainType.getProperties()) {
            if (property instanceof BillTypeProp && srcBillTypeReader == null) {
                srcBillTypeReader = reader(ruleContext, property.getName());
            }
        }
    }

    private ICtGetValueMode reader(CtSingleRuleContext ruleContext, String fieldKey) {
        CtGetSourceFieldValue reader = new CtGetSourceFieldValue(ruleContext, fieldKey);
        addSourceField((CtSourceFieldVariable) reader.getVars().get(0));
        return reader;
    }

    public String getSourceLinkEntityKey() {
        return sourceLinkEntityKey;
    }

    public ICtGetValueMode getSrcBillIdReader() {
        return srcBillIdReader;
    }

    public ICtGetValueMode getSrcEntryIdReader() {
        return srcEntryIdReader;
    }

    public ICtGetValueMode getSrcSubEntryIdReader() {
        return srcSubEntryIdReader;
    }

    public ICtGetValueMode getSrcBillTypeReader() {
        return srcBillTypeReader;
    }

    public ICtMappingField getMappingBillType() {
        return mappingBillType;
    }

    public void setMappingBillType(ICtMappingField mappingBillType) {
        this.mappingBillType = mappingBillType;
    }
}
