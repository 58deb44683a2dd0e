/*
 * Creates the target entry rows, and the sub-entry rows below them, under each converted target
 * bill header from the grouped source rows. doAction loads the link-entity map from the rule
 * compiler and indexes the header extended entities by their SourceRowsGroupKey. It then walks the
 * source-bill groups under the group root and hands each matched header to createEntryEntity,
 * which calls createSubEntryEntity for every new entry. Only child groups with a non-zero linked
 * source id become rows. Each row is attached both to the header's CtDataEntity tree and to the
 * extended entity set. Each row also raises the result manager's entry count, which the save
 * action compares against its compression threshold.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtExtendedDataEntity;
import kd.bos.entity.ctbotp.CtExtendedDataEntitySet;
import kd.bos.entity.ctbotp.constants.CtPushProcessEnum;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.compiler.CtLinkEntityMap;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroup;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroupKey;
import kd.bos.service.ctbotp.convert.mapping.ICtMappingField;

public class CtCreateLinkEntityRowsAction extends AbstractCtConvertAction {
    /**
     * Set in doAction and read by every helper, so the helpers work only after doAction has
     * assigned it.
     */
    private CtLinkEntityMap linkEntityMap = null;
    /**
     * Null when the rule maps no target entry. createEntryEntity then returns at once and only
     * headers exist.
     */
    private String targetEntryEntity = null;
    /**
     * Null when no sub-entry is mapped, which makes createSubEntryEntity a no-op.
     */
    private String targetSubEntryEntity = null;

    public CtCreateLinkEntityRowsAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }
    @Override
    public void setProcess() {
        resultManager.setCtPushProcessEnum(CtPushProcessEnum.CtCreateLinkEntityRowsAction);
    }

    @Override
    protected void doAction() {
        super.doAction();
        linkEntityMap = this.ruleContext.getRuleCompiler().getLinkEntityMap();
        CtExtendedDataEntitySet targetExtSet = this.getTargetExtendedDataEntities();
        this.targetEntryEntity = linkEntityMap.getTargetEntryKey();
        this.targetSubEntryEntity = linkEntityMap.getTargetSubEntryKey();
        // Only extended entities of the target bill's own entity key are headers here.
        CtExtendedDataEntity[] headExtEntitys = targetExtSet.FindByEntityKey(this.ruleContext.getContext().getCtPushArgs().getTargetEntityNumber());
        Map<CtSourceRowsGroupKey, CtExtendedDataEntity> headGroup = new HashMap<>();
        for (CtExtendedDataEntity headExtEntity : headExtEntitys) {
            Object sourceRows = headExtEntity.getValue("ConvertSource");
            // A header without source rows cannot be matched to a source group, so it gets no
            // entries.
            if (sourceRows == null) {
                continue;
            }

            CtSourceRowsGroupKey groupKey = (CtSourceRowsGroupKey) headExtEntity.getValue("SourceRowsGroupKey");
            // If two headers share a group key, the later one replaces the earlier one in the map.
            headGroup.put(groupKey, headExtEntity);
        }

        CtSourceRowsGroup group = this.getSourceRowsGroupRoot();
        for (CtSourceRowsGroup srcBillGroup : group.getChildGroupList()) {
            CtSourceRowsGroupKey srcBillGroupKey = srcBillGroup.getGroupKey();
            // Source-bill groups with no matching header are skipped, so the rows of such a group
            // are never created.
            CtExtendedDataEntity headExtEntity = headGroup.get(srcBillGroupKey);
            if(headExtEntity==null){
                continue;
            }
            boolean isNewBill = false;
            Object extNewEntityValue = headExtEntity.getValue("isNewEntity");
            // A missing isNewEntity value is read as false.
            if (extNewEntityValue != null) {
                isNewBill = (boolean) extNewEntityValue;
            }
            createEntryEntity(targetExtSet, headExtEntity, srcBillGroup, isNewBill);
        }
        // Stores the set, now holding the new entry and sub-entry entities, back on the action.
        this.setTargetExtendedDataEntities(targetExtSet);
    }

    /*
        查找目标单的单据类型字段，默认值尚未计算
     */
    private void setDefValueCalculatorBillType(DynamicObject sourceRow) {
        BillEntityType tgtMainType = this.context.getTargetMainType();
        BillTypeProp billTypeField = null;
        for (IDataEntityProperty property : tgtMainType.getAllFields().values()) {
            if (property instanceof BillTypeProp) {
                billTypeField = (BillTypeProp) property;
                break;
            }
        }
        String billTypeId = "";
    }


    /**
     * One entry is created per child group of the source bill that holds a linked id. With
     * startEntrySeq 3 and two such groups, the entries get seq 3 and 4, row indexes 0 and 1, and
     * the header's data entity index.
     */
    private void createEntryEntity(CtExtendedDataEntitySet targetExtSet,
                                   CtExtendedDataEntity headExtEntity,
                                   CtSourceRowsGroup srcBillRowsGroup,
                                   boolean isNewBill) {
        if (this.targetEntryEntity == null) {// 表头表映射
            return;
        }
        // The id reader depends on which source level the target entry fields map from. See
        // getSrcEntryIdReader.
        ICtGetValueMode srcEntryIdReader = this.getSrcEntryIdReader(this.linkEntityMap.getTargetFields().get(this.targetEntryEntity));
        List<CtSourceRowsGroup> srcEntryRowsGroups = getNotEmptyRows(srcBillRowsGroup.getChildGroupList(), srcEntryIdReader);
        if (srcEntryRowsGroups.isEmpty()) {// 没有分录时，就仅创建表头
            return;
        }
        String entryKey = this.targetEntryEntity;
        int groupCount = srcEntryRowsGroups.size();
        int startRowIndex = srcBillRowsGroup.getStartEntrySeq();


        Iterator<CtSourceRowsGroup> iterator = srcEntryRowsGroups.iterator();
        int rowIndex = 0;
        List<CtExtendedDataEntity> entryExtEntitys = new ArrayList<>(srcEntryRowsGroups.size());
        while (iterator.hasNext()) {
            CtSourceRowsGroup srcEntryRowGroup = iterator.next();
            CtDataEntity ctDataEntity = new CtDataEntity();
            ctDataEntity.setSeq(rowIndex + startRowIndex);
            // createSubEntryEntity finds this entry again at position rowIndex in the header's
            // child list, so the entry must be added before that call.
            headExtEntity.getCtDataEntity().addChildEntitys(entryKey, "", ctDataEntity);
            CtExtendedDataEntity entryExtEntity = new CtExtendedDataEntity(ctDataEntity, headExtEntity.getDataEntityIndex(), rowIndex);
            entryExtEntity.setValueExt("ConvertSource", srcEntryRowGroup.getSourceRows());
            entryExtEntity.setValueExt("isNewEntity", true);
            entryExtEntitys.add(entryExtEntity);

            // create sub-entry-rows
            createSubEntryEntity(targetExtSet, headExtEntity, rowIndex, srcEntryRowGroup);

            // next row : count(rowIndex)
            rowIndex++;
            // Every entry adds one to the shared entry count.
            this.resultManager.setEntryCount(this.resultManager.getEntryCount() + 1);
        }
        // done: add to set
        targetExtSet.AddExtendedDataEntities(entryKey, entryExtEntitys);
    }

    /**
     * Works like createEntryEntity, but one level down, beneath the entry at rowIndex of the
     * header.
     */
    private void createSubEntryEntity(CtExtendedDataEntitySet targetExtSet,
                                      CtExtendedDataEntity headExtEntity,
                                      int rowIndex,
                                      CtSourceRowsGroup srcEntryRowsGroup) {
        if (this.targetSubEntryEntity == null) {
            return;
        }

        String subEntryKey = this.targetSubEntryEntity;

        ICtGetValueMode srcSubEntryIdReader = this.getSrcEntryIdReader(this.linkEntityMap.getTargetFields().get(this.targetSubEntryEntity));
        List<CtSourceRowsGroup> srcSubEntryRowsGroups = getNotEmptyRows(srcEntryRowsGroup.getChildGroupList(), srcSubEntryIdReader);
        if (srcSubEntryRowsGroups.isEmpty()) {
            return;
        }
        int groupRowCount = srcSubEntryRowsGroups.size();
        int subRowIndex = 0;
        List<CtExtendedDataEntity> subEntryExtEntitys = new ArrayList<>(groupRowCount);
        Iterator<CtSourceRowsGroup> iterator = srcSubEntryRowsGroups.iterator();
        while (iterator.hasNext()) {
            CtSourceRowsGroup srcSubEntryRowsGroup = iterator.next();
            CtDataEntity ctDataEntity = new CtDataEntity();
            // Sub-entry seq restarts at 0 for each entry and has no offset, unlike the entry seq.
            ctDataEntity.setSeq(subRowIndex);
            headExtEntity.getCtDataEntity().getChildEntitys().get(this.targetEntryEntity).get(rowIndex).addChildEntitys(this.targetSubEntryEntity, "", ctDataEntity);
            // Indexes are the header's data entity index, the parent entry row and this sub-row.
            // For example, header 2, entry 1, sub-row 0.
            CtExtendedDataEntity subEntryExtEntity = new CtExtendedDataEntity(ctDataEntity, headExtEntity.getDataEntityIndex(),
                    rowIndex, subRowIndex, "");
            subEntryExtEntity.setValueExt("ConvertSource", srcSubEntryRowsGroup.getSourceRows());
            subEntryExtEntity.setValueExt("isNewEntity", true);
            subEntryExtEntitys.add(subEntryExtEntity);
            subRowIndex++;
            // Sub-entries count toward the same total as entries.
            this.resultManager.setEntryCount(this.resultManager.getEntryCount() + 1);
        }
        // done: add to set
        targetExtSet.AddExtendedDataEntities(subEntryKey, subEntryExtEntitys);
    }

    /**
     * Keeps a group, in its original order, when any of its source rows gives a non-null, non-zero
     * id, and stops scanning that group at the first hit. Rows with ids [null, 0, 17] keep the
     * group. Rows with ids [0, null] drop it.
     */
    private List<CtSourceRowsGroup> getNotEmptyRows(List<CtSourceRowsGroup> rowsGroups, ICtGetValueMode srcEntryIdReader) {
        List<CtSourceRowsGroup> notEmptyRowsGroups = new ArrayList<>();
        for (CtSourceRowsGroup rowsGroup : rowsGroups) {
            for (DynamicObject sourceRow : rowsGroup.getSourceRows()) {
                Long entryId = (Long) srcEntryIdReader.getValue(this.linkEntityMap.getBaseDataPropInfoMap(), this.linkEntityMap.getSrcFldPropertys(), sourceRow);
                if (entryId == null || Long.compare(entryId, 0) == 0) {
                    continue;
                }
                notEmptyRowsGroups.add(rowsGroup);
                break;// found entry or sub-entry
            }
        }
        return notEmptyRowsGroups;
    }

    /**
     * A mapping field with a source sub-entry key selects the sub-entry id reader at once.
     * Otherwise any field with a source entry key selects the entry id reader. A null list, or
     * fields with neither key, fall back to the bill id reader.
     */
    private ICtGetValueMode getSrcEntryIdReader(List<ICtMappingField> mappingFields) {
        boolean isLinkSubEntry = false;
        boolean isLinkEntry = false;
        if (mappingFields != null) {
            for (ICtMappingField mappingField : mappingFields) {
                if (StringUtils.isNotBlank(mappingField.getSourceSubEntryKey())) {
                    isLinkSubEntry = true;
                    break;
                }
                if (StringUtils.isNotBlank(mappingField.getSourceEntryKey())) {
                    isLinkEntry = true;
                }
            }
        }
        if (isLinkSubEntry) {
            return this.linkEntityMap.getSrcSubEntryIdReader();
        }
        if (isLinkEntry) {
            return this.linkEntityMap.getSrcEntryIdReader();
        }
        return this.linkEntityMap.getSrcBillIdReader();
    }
}
