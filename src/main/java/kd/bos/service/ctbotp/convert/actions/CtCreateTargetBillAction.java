/*
 * Builds one new target bill header for each child group under the source rows group root, giving
 * it the group's target id, batch flags, bill type and source rows. The headers are collected
 * under the target entity key into an extended data entity set, which is handed on as the target
 * data for later actions. When the root has no child groups, nothing is handed on and the rule
 * result is told to skip the next action. initVar must run after super.doAction and before the
 * loop, because setBillType reads the fields it fills.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtExtendedDataEntity;
import kd.bos.entity.ctbotp.CtExtendedDataEntitySet;
import kd.bos.entity.ctbotp.constants.CtPushProcessEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.compiler.CtLinkEntityMap;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroup;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroupKey;
import kd.bos.service.ctbotp.convert.mapping.ICtMappingField;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;

public class CtCreateTargetBillAction extends AbstractCtConvertAction {
    /**
     * Supplies the base data property info and the source field properties that both bill type
     * reads are evaluated against.
     */
    private kd.bos.service.ctbotp.convert.compiler.CtLinkEntityMap linkEntityMap;
    private ICtMappingField mappingBillType = null;
    private ICtGetValueMode srcBillTypeReader = null;
    private String entityKey;

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    private void initVar() {
        linkEntityMap = ruleContext.getRuleCompiler().getLinkEntityMap();
        // The key is overwritten from the push args on every run, so a value given through
        // setEntityKey before doAction does not survive it.
        entityKey = context.getCtPushArgs().getTargetEntityNumber();
        mappingBillType = linkEntityMap.getMappingBillType();
        srcBillTypeReader = linkEntityMap.getSrcBillTypeReader();
    }

    public CtCreateTargetBillAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    public void setProcess() {
        this.resultManager.setCtPushProcessEnum(CtPushProcessEnum.CtCreateTargetBillAction);
    }

    @Override
    protected void doAction() {
        super.doAction();
        initVar();
        CtSourceRowsGroup group = getSourceRowsGroupRoot();
        CtExtendedDataEntitySet targetExtSet = new CtExtendedDataEntitySet();
        // Zero-based position of each header in headExtEntitys; for example, the third child group
        // gets index 2, while the second index passed alongside it is always 0.
        int dataEntityIndex = 0;
        List<CtExtendedDataEntity> headExtEntitys = new ArrayList<>(group.getSourceRows().size());
        for (CtSourceRowsGroup srcBillGroup : group.getChildGroupList()) {
            CtSourceRowsGroupKey srcBillGroupKey = srcBillGroup.getGroupKey();
            StringBuilder errMessage = new StringBuilder();
            CtDataEntity ctDataEntity = createNewData(srcBillGroup, errMessage);
            ctDataEntity.initProp(entityKey, "billhead|");
            setBillType(srcBillGroup.getSourceRows(), ctDataEntity);
            CtExtendedDataEntity headExtEntity = new CtExtendedDataEntity(ctDataEntity, dataEntityIndex, 0);
            headExtEntity.setId(ctDataEntity.getId());
            // The rows are copied into a new list, so the ConvertSource value is a separate list
            // from the one the group holds.
            List<DynamicObject> sourceRows = new ArrayList<>(8);
            sourceRows.addAll(srcBillGroup.getSourceRows());
            headExtEntity.setValueExt("ConvertSource", sourceRows);
            headExtEntity.setValueExt("isNewEntity", Boolean.TRUE);
            headExtEntity.setValue("SourceRowsGroupKey", srcBillGroupKey);
            headExtEntitys.add(headExtEntity);
            ++dataEntityIndex;
            // The entry count grows by one per created header, so a root with two child groups
            // adds 2.
            this.resultManager.setEntryCount(this.resultManager.getEntryCount() + 1);
        }
        // An empty list means the root had no child groups.
        if (CollectionUtils.isEmpty(headExtEntitys)) {
            ruleResultManager.setSkipNextAction(Boolean.TRUE);
            return;
        }
        targetExtSet.AddExtendedDataEntities(entityKey, headExtEntitys);
        setTargetExtendedDataEntities(targetExtSet);
    }

    /**
     * @param errMessage 入参没用到
     */
    protected CtDataEntity createNewData(CtSourceRowsGroup srcBillGroup, StringBuilder errMessage) {
        CtDataEntity ctDataEntity = new CtDataEntity();
        // The group's target id is cast to Long, so it must hold a Long or null.
        ctDataEntity.setId((Long) srcBillGroup.getTargetBillId());
        ctDataEntity.setExistNextBatch(srcBillGroup.isExistNextBatch());
        ctDataEntity.setFirstBatch(srcBillGroup.isFirstBatch());
        ctDataEntity.setConver(srcBillGroup.isConver());
        return ctDataEntity;

    }

    private void setBillType(
            List<DynamicObject> sourceRows, CtDataEntity ctDataEntity) {
        // With no items in the bill type map policy, the new bill keeps whatever bill type it
        // already had.
        if (CollectionUtils.isEmpty(ruleContext.getRule().getCtBillTypeMapPolicy().getItems())) {
            return;
        }
        //新单据类型
        Long billTypeId = null;
        if (mappingBillType != null) {
            // billTypeId stays null when no mapping field is compiled, and that null is still
            // passed to setBillTypeInfo.
            billTypeId = (Long)mappingBillType.calcMapValue(linkEntityMap.getBaseDataPropInfoMap(),linkEntityMap.getSrcFldPropertys(), sourceRows);
        }
        //原单据类型
        Object srcBillTypeIdObj = srcBillTypeReader.getValue(
                linkEntityMap.getBaseDataPropInfoMap(),
                linkEntityMap.getSrcFldPropertys(), sourceRows.get(0));
        // The source bill type is read from the first source row only and parsed from its string
        // form; for example, a value whose text is "1001" becomes 1001L.
        Long srcBillTypeId = Long.parseLong(srcBillTypeIdObj.toString());
        String sBillTypeNumber = loadBillTypeObjs(srcBillTypeId);
        ctDataEntity.setBillTypeInfo(ctDataEntity, srcBillTypeId, billTypeId, sBillTypeNumber);
    }

    /**
     * 查询源单单据类型编码，找不到时返回空串
     */
    private String loadBillTypeObjs(Long billTypeId) {
        QFilter[] filters = new QFilter[]{
                new QFilter("billformid", "=", ruleContext.getRule().getSourceEntityNumber()),
                new QFilter("id", "=", billTypeId)
        };

        // The lookup matches on both the id and the source entity number, so a bill type id that
        // belongs to another form is not found.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                "bos_billtype", "id, number", filters);
        if (dynamicObject == null) {
            return "";
        }
        return dynamicObject.getString("number");
    }
}
