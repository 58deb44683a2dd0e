/*
 * Builds new entry and sub-entry rows on the target documents of a cross-document push, filling
 * them from the source rows that each dependency map ties to an anchor in the target. doAction
 * sorts the compiled dependency maps by the depth of their target field paths. It then runs header
 * maps, entry maps and sub-entry maps in that order, because each later stage reads anchor rows
 * and stored source rows that earlier stages wrote into the shared targetExtSet. For each target
 * header, source rows are bucketed by source anchor row id, matched to the ids carried on the
 * anchor rows, sorted and grouped, and every group becomes one new target row. When mirror sync
 * and multi-entity mapping are both on, each new row also gets a "_ctlk" child recording the
 * source row id and table ids.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.ctbotp.CtConvertDataService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.entity.ctbotp.CtExtendedDataEntity;
import kd.bos.entity.ctbotp.CtExtendedDataEntitySet;
import kd.bos.entity.ctbotp.constants.CtPushProcessEnum;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.compiler.CtDependEntityMap;
import kd.bos.service.ctbotp.convert.compiler.CtLinkEntityMap;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroupKey;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroupKeyBuilder;
import kd.bos.service.ctbotp.convert.sort.CtSourceRowComparator;

/**
 * 走依赖分录关系，创建目标单分录/子分录值
 */
public class CtCreateDependEntityRowsAction extends AbstractCtConvertAction {

    /**
     * Extended view of every target row built so far, looked up by entity key. doAction assigns it
     * first and every helper reads it, so no mapping method may run before that assignment. New
     * entry and sub-entry rows are appended to it once each map is done.
     */
    private CtExtendedDataEntitySet targetExtSet;

    /**
     * Source rows of one dependency map: taken from the batch context when the action runs in a
     * batch, otherwise from the rows the map itself holds.
     */
    private List<DynamicObject> getSourceRows(CtDependEntityMap entityMap){
        if (this.batchContext != null) {
            return this.batchContext.getDependEntitySourceRows(entityMap);
        }
        return entityMap.getSourceRows();
    }

    public CtCreateDependEntityRowsAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }
    @Override
    public void setProcess(){
        resultManager.setCtPushProcessEnum(CtPushProcessEnum.CtCreateDependEntityRowsAction);
    }

    @Override
    protected void doAction() {
        // Must come before the mapping methods below, which all search this set for header, entry
        // and anchor rows.
        targetExtSet = getTargetExtendedDataEntities();

        this.getRuleContext().getRuleCompiler().getLinkEntityMap();

        Map<String,CtDependEntityMap> headEntityMap = new HashMap<>();
        Map<String,CtDependEntityMap> entryEntityMap = new HashMap<>();
        Map<String,CtDependEntityMap> subEntryEntityMap = new HashMap<>();
        // Keys are unique, so each bucket holds a given map at most once. A map whose target
        // fields have mixed path depths is placed in every bucket that matches and is processed
        // once per level.
        for(Entry<String, CtDependEntityMap> entry : ruleContext.getRuleCompiler().getDependEntityMaps().entrySet()) {
            String key = entry.getKey();
            CtDependEntityMap entityMap = entry.getValue();
            for(String targetEntry:entityMap.getTargetFields().keySet()) {
                // The split takes a regex, so the bar is escaped. For example
                // "entryentity|subentryentity|qty" gives three parts and goes to the sub-entry
                // bucket, "entryentity|qty" gives two and goes to the entry bucket, and a plain
                // "billno" gives one and falls through to the header bucket.
                String[] targetEntryPros = targetEntry.split("\\|");
                //层次字符串分割后应该有3段(分录主键|分录|子分录|属性)，如无子分录就要有2段(分录主键|分录|属性)
                //1.处理单头关联/分录关联
                if(targetEntryPros.length == 3) {
                    subEntryEntityMap.put(key, entityMap);
                    continue;
                }
                else if(targetEntryPros.length == 2) {
                    entryEntityMap.put(key, entityMap);
                    continue;
                }
                headEntityMap.put(key, entityMap);
            }
        }

        // Header maps run first: they store matched source rows on the header rows, and entry maps
        // anchored on the header read those rows back.
        for(Entry<String, CtDependEntityMap> entry:headEntityMap.entrySet()) {
            MapMainType(entry.getValue());
        }

        // Entry maps run before sub-entry maps, so that splitByDataIndex in MapSubEntryTypeOnly
        // finds the new entry rows in targetExtSet.
        for(Entry<String, CtDependEntityMap> entry:entryEntityMap.entrySet()) {
            MapEntryType(entry.getKey(),entry.getValue());
        }

        //2.处理子分录关联
        for(Entry<String, CtDependEntityMap> entry:subEntryEntityMap.entrySet()) {
            CtDependEntityMap entityMap = entry.getValue();
            // Case-insensitive compare. A header anchor has no existing entry row to hang sub rows
            // under, so the parent entry rows are created in the same pass; any other anchor is an
            // entry that already has rows.
            if(entityMap.getTargetAnchorEntityKey().equalsIgnoreCase("billhead")) {
                //锚点有可能是主单的属性
                //肯定通过分录，需要生成对应的父分录
                MapSubEntryTypeWithParent(entry.getKey(),entityMap);
            }
            else {
                MapSubEntryTypeOnly(entityMap);
            }

        }

    }

    /***
     * 处理主单分录关联
     * @param entityMap
     */
    private void MapMainType(CtDependEntityMap entityMap) {

        //从源单据行的锚点动态属性值中取源单据行ID，对源单据行进行分组，以便在后面根据行ID取到源单据行
        Map<Long, List<DynamicObject>> srcDependRows = splitBySrcAnchorRowId(entityMap);

        //按层级加载目标单所有行
        CtExtendedDataEntity[] headRows = targetExtSet.FindByEntityKey(context.getCtPushArgs().getTargetEntityNumber());
        // One comparator per map, reused to sort every bucket that a header pulls in.
        CtSourceRowComparator comparator = new CtSourceRowComparator(ruleContext, entityMap);
        for(CtExtendedDataEntity dataEntity:headRows) {
            List<DynamicObject> myBillDependRows = findMyBillDependRows(dataEntity, entityMap, comparator, srcDependRows);
            // Headers with no matched rows are left untouched, so no empty list is stored under
            // the join key.
            if (!myBillDependRows.isEmpty()) {
                //将依赖行的值通过动态属性写入依赖的目标行中
                dataEntity.setValueExt(entityMap.getJoinSourceEntityKeys(), myBillDependRows);
            }
        }
    }

    /**
     * 处理单据分录关系
     * @param entityMap
     */
    private void MapEntryType(String joinTargetEntityKeys,CtDependEntityMap entityMap) {

        // Picks the entry key from the target path. For example
        // "billhead|entryentity|subentryentity" gives "entryentity", the second from last part.
        // "billhead|entryentity" and "entryentity" both give the last part, "entryentity".
        String entityType = entityMap.getTargetEntity();
        String[] targetEntityArr = entityType.split("\\|");
        if(targetEntityArr.length == 3) {
            entityType=targetEntityArr[targetEntityArr.length-2];
        }else {
            entityType=targetEntityArr[targetEntityArr.length-1];
        }
        List<CtExtendedDataEntity> entryExtEntitys=new ArrayList<>();
        //1.从源单据行的锚点动态属性值中取源单据行ID，对源单据行进行分组，以便在后面根据行ID取到源单据行
        Map<Long, List<DynamicObject>> srcDependRows = splitBySrcAnchorRowId(entityMap);
        //2.按层级加载目标单所有行
        CtSourceRowComparator comparator = new CtSourceRowComparator(ruleContext, entityMap);
        //按层级加载目标单所有行
        CtExtendedDataEntity[] headDataEntities = targetExtSet.FindByEntityKey(context.getTargetEntityNumber());
        //3.锚点从目标主单取依赖源单据行，锚点是分录或子分录从源单据行的动态属性valueType取值生成子分录行
        for(CtExtendedDataEntity headDataEntity:headDataEntities) {
            //根据锚点实体取依赖的源单据行
            List<DynamicObject> myDependRows = findMyBillDependRows(headDataEntity,entityMap,
                                                            comparator,srcDependRows);
            if(myDependRows.isEmpty() ) {
                continue;
            }
            if(isMergeIntoLinkEntryRow(entityMap,entityMap.getTargetEntryKey(),myDependRows)) {
                //如果本次更新的分录即为关联分录，那么多个源单据的依赖行应该依次更新到关联分录的不同行上.
                //所以不做这里的统一批量创建分录行，后续逻辑会一行一行创建.
                continue;
            }
            //对依赖行进行动态属性值的分组
            Map<CtSourceRowsGroupKey, List<DynamicObject>> srcRowGroups
                    = splitBySourceEntityId(entityMap,myDependRows);
            //for循环自增
            int rowIndex=0;
            // Row numbers restart at 0 for each header and each group becomes one row. If the
            // sorted depend rows form groups A and B, this header gains rows with seq 0 and 1.
            for(Entry<CtSourceRowsGroupKey, List<DynamicObject>> group:srcRowGroups.entrySet()) {
                CtDataEntity ctDataEntity = new CtDataEntity();
                ctDataEntity.setSeq(rowIndex);
                headDataEntity.getCtDataEntity().addChildEntitys(entityType,"",ctDataEntity);
                // The row keeps the header's data index and its own row index. createSubEntryRows
                // later uses both to find the header and this row's position in the header's child
                // list.
                CtExtendedDataEntity entryExtEntity = new CtExtendedDataEntity(ctDataEntity, headDataEntity.getDataEntityIndex(),rowIndex);
                entryExtEntity.setValueExt(entityMap.getJoinSourceEntityKeys(),group.getValue());
                // Marks the row as created here; isNewEntity reads this flag back and treats a
                // missing value as false.
                entryExtEntity.setValueExt("isNewEntity",true);
                entryExtEntitys.add(entryExtEntity);
                ++rowIndex;
                resultManager.setEntryCount(resultManager.getEntryCount()+1);
                //增加ctlk记录
                addCtlk(ctDataEntity, entityType, group, entityMap);
            }
        }
        // Registered after all headers are done, so one call adds every new row of this map under
        // the entry key.
        targetExtSet.AddExtendedDataEntities(entityType,entryExtEntitys);

    }


    /**
     * Adds a link child to a new entry row, naming the source entry row it came from and the table
     * ids involved.
     */
    private void addCtlk(CtDataEntity ctDataEntity, String entityType, Entry<CtSourceRowsGroupKey, List<DynamicObject>> group, CtDependEntityMap entityMap){
        // No link is written unless multi-entity mode is on, the alias map exists and the group's
        // first row is present.
        if(!isMultiEntityEnable() || entityMap.getSrcFldAlias() == null|| group == null || group.getValue().get(0) == null )
            return ;

        if(StringUtils.isBlank(entityMap.getSourceEntryPKFullName()))
            return;
        // The alias map turns the full property name of the source entry primary key into the name
        // under which the loaded rows carry that value. A blank full name or alias means no link.
        String sourceEntryPKFullName = entityMap.getSrcFldAlias().get(entityMap.getSourceEntryPKFullName());
        if(StringUtils.isBlank(sourceEntryPKFullName))
            return ;
        // The first row of the group supplies the id. All rows of a group fill one target row, so
        // that row gets one link.
        Long entryPKId = (Long)group.getValue().get(0).get(sourceEntryPKFullName);
        /**
         * 当前多源取关联分录情况。Ctlk的key，包含当前分录的pkid + 全部目标单数据包（目标单分录的标识）。
         */
        //多源并且是镜像同步的情况
        CtDataEntity entryLKDataEntity = new CtDataEntity();
        CtDataEntityField idEntityField = new CtDataEntityField();
        idEntityField.setName("eId");
        idEntityField.setValue(CtDataEntityFieldValue.CreateSimpleValue(String.valueOf(entryPKId)));

        List<CtDataEntityField> ctDataEntityFields = new ArrayList<>(16);
        ctDataEntityFields.add(idEntityField);
        CtDataEntityField entryKeyDataEntityField = new CtDataEntityField();
        entryKeyDataEntityField.setName("eKey");
        entryKeyDataEntityField.setValue(CtDataEntityFieldValue.CreateSimpleValue(entityType));
        ctDataEntityFields.add(entryKeyDataEntityField);
        CtDataEntityField tableIdDataEntityField = new CtDataEntityField();
        tableIdDataEntityField.setName("tb");
        //按照entity id 获取 table id
        tableIdDataEntityField.setValue(CtDataEntityFieldValue.CreateSimpleValue(String.valueOf(getTableId(this.getContext().getSourceEntityNumber()))));
        ctDataEntityFields.add(tableIdDataEntityField);

        CtDataEntityField linkTb = new CtDataEntityField();
        linkTb.setName("lTb");
        linkTb.setValue(CtDataEntityFieldValue.CreateSimpleValue(String.valueOf(getTableId(entityType))));
        ctDataEntityFields.add(linkTb);

        entryLKDataEntity.setFields(ctDataEntityFields);
        // The link is stored under the entry key plus "_ctlk", so each entry type keeps its own
        // link collection.
        ctDataEntity.addChildEntitys(entityType + "_ctlk" , "", entryLKDataEntity);
    }

    /**
     * 根据实体获取dts table id
     * @param entityType
     * @return
     */
    private Long getTableId(String entityType){
        // A blank key returns 0 without any lookup.
        if (StringUtils.isBlank(entityType))
            return 0L;
        // Ids are cached in the result manager's map, so each entity key is loaded at most once
        // per result manager.
        if(this.resultManager.getTableIdMap().containsKey(entityType)){
            return this.resultManager.getTableIdMap().get(entityType);
        }

        CtConvertDataService reader = new CtConvertDataService();
        // The table definition is looked up with the push's source entity number as the form and
        // the given key as the entity.
        TableDefine sTableDefine = reader.loadTableDefine(context.getSourceEntityNumber(), entityType);
        Long tableId = sTableDefine.getTableId();
        this.resultManager.getTableIdMap().put(entityType,tableId);
        return tableId;
    }
    /**
     * 处理子分录关系
     * @param entityMap
     */
    private void MapSubEntryTypeOnly(CtDependEntityMap entityMap) {

        // Only a three-part path names both levels. For example
        // "billhead|entryentity|subentryentity" gives entryType "entryentity" and subEntryKey
        // "subentryentity"; any other shape leaves both empty.
        String subEntryType = entityMap.getTargetEntity();
        String[] targetEntityArr = subEntryType.split("\\|");
        String entryType="";
        String subEntryKey="";
        if(targetEntityArr.length == 3) {
            entryType=targetEntityArr[targetEntityArr.length-2];
            subEntryKey=targetEntityArr[2];
        }

        List<CtExtendedDataEntity> extSubEntryEntitys = new ArrayList<>();
        //1.从源单据行的锚点动态属性值中取源单据行ID，对源单据行进行分组，以便在后面根据行ID取到源单据行
        Map<Long, List<DynamicObject>> srcDependRows = splitBySrcAnchorRowId(entityMap);
        //2.按层级加载目标单所有行
        CtSourceRowComparator comparator = new CtSourceRowComparator(ruleContext, entityMap);
        //按层级加载目标单所有行
        CtExtendedDataEntity[] headDataEntities = targetExtSet.FindByEntityKey(context.getTargetEntityNumber());
        //先会去分录行
        Map<Integer, List<CtExtendedDataEntity>> entryDataEntityMap = splitByDataIndex(entryType);
        //直接在分录行上创建子分录
        //3.锚点从目标主单取依赖源单据行，锚点是分录或子分录从源单据行的动态属性valueType取值生成子分录行
        for(CtExtendedDataEntity headDataEntitiy:headDataEntities) {

            List<CtExtendedDataEntity> entryRows = entryDataEntityMap.get(headDataEntitiy.getDataEntityIndex());
            // A header without entry rows gets no sub rows.
            if(entryRows == null) {
                continue;
            }
            for(CtExtendedDataEntity entryRow : entryRows) {
                createSubEntryRows(entityMap, headDataEntitiy, entryRow, subEntryType, extSubEntryEntitys, srcDependRows, comparator);
            }
        }
        // Every new sub row of this map is registered in one call under the sub-entry key.
        targetExtSet.AddExtendedDataEntities(subEntryKey,extSubEntryEntitys);

    }

    /**
     * Builds the sub rows of one entry row from the source rows that this entry's own stored
     * source rows point to.
     */
    private void createSubEntryRows(CtDependEntityMap entityMap,CtExtendedDataEntity headDataEntitiy,CtExtendedDataEntity entryRow,
                String subEntryType,List<CtExtendedDataEntity> extSubEntryEntitys,Map<Long, List<DynamicObject>> srcDependRows, CtSourceRowComparator comparator) {

        //锚点从分录中取源单据行，然后在分录上创建子分录行
        List<DynamicObject> myEntryDependRows = findMyEntryDependRows(entryRow,entityMap,comparator,srcDependRows);
        if(myEntryDependRows.isEmpty()) {
            return;
        }

        //引用分录的子分录是否会生成到本次更新的分录行上，如果是,是无法维护父子引用关系的,所以不做引用维护
        //因为此时多个源单据的依赖行应该依次更新到关联分录的不同行上，所以无法按行生成子分录
        if(isMergeIntoLinkEntryRow(entityMap,entityMap.getTargetSubEntryKey(),myEntryDependRows)) {
            return;
        }

        // Each group becomes one sub row under this entry row.
        Map<CtSourceRowsGroupKey, List<DynamicObject>> srcRowGroups = splitBySourceEntityId(entityMap,myEntryDependRows);

        // Sub row numbers restart at 0 for every entry row.
        int subRowIndex=0;
        // Derives the entry and sub-entry keys from the target path the same way as the caller.
        String[] targetEntityArr = subEntryType.split("\\|");
        String entryType="";
        String subEntryKey="";
        if(targetEntityArr.length == 3) {
            entryType=targetEntityArr[targetEntityArr.length-2];
            subEntryKey=targetEntityArr[2];
        }
        // The parent entry data entity below is taken from the header's child list under entryType
        // at position entryRow.getRowIndex(). This relies on an entry row's row index matching its
        // place in that list, as MapEntryType numbers rows from 0 in the order it adds them.
        for(Entry<CtSourceRowsGroupKey, List<DynamicObject>> group:srcRowGroups.entrySet()) {
            List<DynamicObject> list = group.getValue();
            CtDataEntity ctDataEntity = new CtDataEntity();
            ctDataEntity.setSeq(subRowIndex);
            //因为目前没有限制一个分录的子分录只能维护一个源单，所以这里应该一条源单据行对应一个子分录行
            //因此需要在维护父子引用关系时按照分录行的顺序维护一一的关系
            ((CtDataEntity) ((List<?>) headDataEntitiy.getCtDataEntity().getChildEntitys().get(entryType))
                    .get(entryRow.getRowIndex())).addChildEntitys(subEntryKey,subEntryType,ctDataEntity);

            // The sub row's extended entity keeps three coordinates: header data index, parent
            // entry row index and its own sub row index.
            CtExtendedDataEntity subEntryExtEntity = new CtExtendedDataEntity(ctDataEntity, headDataEntitiy.getDataEntityIndex(), entryRow.getRowIndex(), subRowIndex, "");
            subEntryExtEntity.setValueExt(entityMap.getJoinSourceEntityKeys(),list);
            subEntryExtEntity.setValueExt("isNewEntity",true);

            extSubEntryEntitys.add(subEntryExtEntity);
            //ctlk追踪
            addSubCtlk(ctDataEntity, group, entityMap);
            ++subRowIndex;
            // The shared entry counter counts sub rows too.
            resultManager.setEntryCount(resultManager.getEntryCount()+1);
        }
    }


    /**
     * True only when the rule is mirror sync and also maps multiple entities; the first false
     * check ends it.
     */
    public boolean isMultiEntityEnable(){
        if(!ruleContext.getRule().isMirrorSync())
            return false;
        return ruleContext.getRule().isMultiEntityMap();
    }


    /**
     * Sub-row counterpart of addCtlk. Like it, no link is written without the alias map or the
     * alias of the source sub-entry primary key; the id is read from the group's first row.
     */
    private void addSubCtlk(CtDataEntity ctDataEntity, Entry<CtSourceRowsGroupKey, List<DynamicObject>> group, CtDependEntityMap entityMap){
        if(!isMultiEntityEnable() || entityMap.getSrcFldAlias() == null) return;
        //下游子分录tracelink
        String subEntryPKAlias = entityMap.getSrcFldAlias().get(entityMap.getSourceSubEntryPKFullName());
        if(StringUtils.isBlank(subEntryPKAlias)) return;
        Long entryPKId = (Long)group.getValue().get(0).get(subEntryPKAlias);
        //多源并且是镜像同步的情况
        CtDataEntity entryLKDataEntity = new CtDataEntity();
        CtDataEntityField idEntityField = new CtDataEntityField();
        idEntityField.setName("eId");
        idEntityField.setValue(CtDataEntityFieldValue.CreateSimpleValue(String.valueOf(entryPKId)));

        List<CtDataEntityField> ctDataEntityFields = new ArrayList<>(16);
        ctDataEntityFields.add(idEntityField);
        CtDataEntityField entryKeyDataEntityField = new CtDataEntityField();
        entryKeyDataEntityField.setName("eKey");
        // Here both "eKey" and "lTb" use the source sub-entry key, whereas addCtlk uses the target
        // entry key passed in.
        entryKeyDataEntityField.setValue(CtDataEntityFieldValue.CreateSimpleValue(entityMap.getSourceSubEntryKey()));
        ctDataEntityFields.add(entryKeyDataEntityField);
        CtDataEntityField tableIdDataEntityField = new CtDataEntityField();
        tableIdDataEntityField.setName("tb");
        //按照entity id 获取 table id
        tableIdDataEntityField.setValue(CtDataEntityFieldValue.CreateSimpleValue(String.valueOf(getTableId(this.getContext().getSourceEntityNumber()))));
        ctDataEntityFields.add(tableIdDataEntityField);

        CtDataEntityField linkTb = new CtDataEntityField();
        linkTb.setName("lTb");
        linkTb.setValue(CtDataEntityFieldValue.CreateSimpleValue(String.valueOf(getTableId(entityMap.getSourceSubEntryKey()))));
        ctDataEntityFields.add(linkTb);

        entryLKDataEntity.setFields(ctDataEntityFields);
        // Stored under the source sub-entry key plus "_ctlk".
        ctDataEntity.addChildEntitys(entityMap.getSourceSubEntryKey() + "_ctlk" , "", entryLKDataEntity);
    }

    /**
     * 先创建父分录，再创建子分录
     * @param entityMap
     */
    private void MapSubEntryTypeWithParent(String joinTargetEntityKeys,CtDependEntityMap entityMap) {

        // The entry key comes only from a three-part path; otherwise it stays empty.
        String subEntryType = entityMap.getTargetEntity();
        String entryType="";
        String[] targetEntityArr = subEntryType.split("\\|");
        if(targetEntityArr.length == 3) {
            entryType=targetEntityArr[targetEntityArr.length-2];
        }
        List<CtExtendedDataEntity> extEntryEntitys = new ArrayList<>();
        List<CtExtendedDataEntity> extSubEntryEntitys = new ArrayList<>();
        //1.从源单据行的锚点动态属性值中取源单据行ID，对源单据行进行分组，以便在后面根据行ID取到源单据行
        Map<Long, List<DynamicObject>> srcDependRows = splitBySrcAnchorRowId(entityMap);
        //2.按层级加载目标单所有行
        CtSourceRowComparator comparator = new CtSourceRowComparator(ruleContext, entityMap);
        //按层级加载目标单所有行
        CtExtendedDataEntity[] headDataEntities = targetExtSet.FindByEntityKey(context.getTargetEntityNumber());

        for(CtExtendedDataEntity headDataEntity : headDataEntities) {
            //根据锚点实体取依赖的源单据行
            List<DynamicObject> myBillDependRows = findMyBillDependRows(headDataEntity,entityMap,comparator,srcDependRows);
            if(myBillDependRows.isEmpty() ) {
                continue;
            }
            Map<CtSourceRowsGroupKey, List<DynamicObject>> srcRowGroups = splitBySourceEntityId(entityMap,myBillDependRows);
            // Creates one entry row per group under the header in a single call and returns the
            // group count.
            int rowIndex = batchCreateNewEntryRow(joinTargetEntityKeys, headDataEntity,entryType,srcRowGroups.size());
            for(Entry<CtSourceRowsGroupKey, List<DynamicObject>> group:srcRowGroups.entrySet()) {
                //child分录根据行index也能直接与父对应
                List<CtDataEntity> ctDataEntities = headDataEntity.getCtDataEntity().getChildEntitys().get(joinTargetEntityKeys);
                List<DynamicObject> srcRows = group.getValue();
                rowIndex++;
            }

        }
        targetExtSet.AddExtendedDataEntities(entryType,extEntryEntitys);
        targetExtSet.AddExtendedDataEntities(subEntryType,extSubEntryEntitys);


    }

    private boolean isMergeIntoLinkEntryRow(CtDependEntityMap entityMap, String targetEntityKey,
            List<DynamicObject> myDependRows) {
        return false;

    }

    /**
     * 从源单据行的锚点动态属性值中取源单据行ID，对源单据行进行分组，以便在后面根据行ID取到源单据行
     * @param entityMap
     * @return
     */
    private Map<Long, List<DynamicObject>> splitBySrcAnchorRowId(CtDependEntityMap entityMap){
        // The source field properties describe the columns of the dependency rows, so the anchor
        // id getter can read them.
        Map<String, DynamicProperty> srcFldPropertys = entityMap.getSrcFldPropertys();
        Map<Long, List<DynamicObject>> srcDependRows = new HashMap<>();
        for (DynamicObject dependRow : getSourceRows(entityMap)) {
            //srcAnchorRowId是源单据行ID，用于分组依赖此源单据分录行ID的目标单分录行
            //因为分录之间并没有内码关联，因此只能通过维护分录行依赖 来关联目标单和源单的分录行，进而才能获取到源单的分录值
            //此方式无法满足一对多的情况，需要改为“分录根据关联的源单生成多行”
            //而源单生成多行，才能满足“1条源单据分录对应多条目标单分录”的拆单情况
            Long srcRowId = (Long) entityMap.getSrcAnchorRowIdGetter()
                                            .getValue(entityMap.getBaseDataPropInfoMap(), srcFldPropertys, dependRow);

            // Rows sharing an anchor id collect in one list in source order, and a null id is kept
            // as its own HashMap key. For example r1 and r2 with id 10 and r3 with id 11 give
            // {10:[r1,r2], 11:[r3]}.
            if(!srcDependRows.containsKey(srcRowId)) {
                srcDependRows.put(srcRowId, new ArrayList<>());
            }
            srcDependRows.get(srcRowId).add(dependRow);
        }
        return srcDependRows;
    }

    /**
     * 根据锚点实体取依赖的源单据行
     * @param headDataEntity
     * @param entityMap
     * @param comparator
     * @param srcDependRows
     * @return
     */
    private List<DynamicObject> findMyBillDependRows(CtExtendedDataEntity headDataEntity,
            CtDependEntityMap entityMap,
            CtSourceRowComparator comparator,
            Map<Long, List<DynamicObject>> srcDependRows) {
        // Anchor rows are the header itself or the anchor entity rows of the same data package.
        List<CtExtendedDataEntity> targetAnchorRows = findMyBillEntryRows(headDataEntity, entityMap);
        List<DynamicObject> myBillDependRows=new ArrayList<>();
        //3.1找到目标锚点分录行后，该行上若有valueType，则是对应的源单据ID；再通过源单据ID找到依赖行并按序号排序
        for (CtExtendedDataEntity targetAnchorRow : targetAnchorRows) {
            //源单据行为KeyValue对象集合
            Set<Long> srcRowIds = findMySrcAnchorRowIds(entityMap, targetAnchorRow);
            for(Long srcRowId : srcRowIds) {
                List<DynamicObject> list = srcDependRows.get(srcRowId);
                if(list != null) {
                    // Sorting happens in place, so the bucket in srcDependRows stays sorted for
                    // later lookups. The result runs in anchor row order, then first-seen id
                    // order, then comparator order within each id.
                    list.sort(comparator);
                    myBillDependRows.addAll(list);
                }
            }
        }
        return myBillDependRows;
    }

    /**
     * 取锚点行：锚点是单头时为单头本身，否则为同一数据包下的锚点分录行
     * @param headDataEntity
     * @param entityMap
     * @return
     */
    private List<CtExtendedDataEntity> findMyBillEntryRows(CtExtendedDataEntity headDataEntity,
            CtDependEntityMap entityMap) {
        List<CtExtendedDataEntity> targetAnchorRows = new ArrayList<>();
        // Case-insensitive, matching the check in doAction.
        if (entityMap.getTargetAnchorEntityKey().equalsIgnoreCase("billhead")) {
            targetAnchorRows.add(headDataEntity);
        } else {
            // Every row of the anchor entity is scanned for each header, and only rows whose data
            // entity index equals the header's are kept.
            CtExtendedDataEntity[] extRows = targetExtSet.FindByEntityKey(entityMap.getTargetAnchorEntityKey());
            for (CtExtendedDataEntity extRow : extRows) {
                if (extRow.getDataEntityIndex() == headDataEntity.getDataEntityIndex()) {
                    targetAnchorRows.add(extRow);
                }
            }
        }
        return targetAnchorRows;
    }

    /**
     * 目标行上为源单据行的动态属性值
     * @param entityMap
     * @param targetAnchorRow
     * @return
     */
    private Set<Long> findMySrcAnchorRowIds(CtDependEntityMap entityMap,
        CtExtendedDataEntity targetAnchorRow) {
        // A LinkedHashSet keeps the ids in first-seen order, which later fixes the order of the
        // appended depend rows.
        Set<Long> srcRowIds=new LinkedHashSet<>(32);
        Object sourceRows = null;
        // 有关联分录的情况下，看哪个实体获取到源单据
        if (entityMap.getTargetAnchorEntityMap() instanceof CtLinkEntityMap){
            sourceRows =  targetAnchorRow.getValue("ConvertSource");
        }else{
            // 如果是关联分录 哪个的话，因为动态属性值，比如父单分录的值写入子分录的动态属性中，所以动态属性的key值，为子分录相关字段的JoinSourceEntityKeys，所以这里根据targetAnchorEntityMap的依赖实体的JoinSourceEntityKeys取值
            sourceRows = targetAnchorRow.getValue(entityMap.getTargetAnchorEntityMap().getJoinSourceEntityKeys());
        }

        // An anchor row with no stored source rows yields an empty set, so it contributes no
        // depend rows.
        if(sourceRows == null) {
            return srcRowIds;
        }
        List<DynamicObject> srcAnchorRows = (List<DynamicObject>)sourceRows;
        // The anchor rows come from the anchor map's source entity, so its property map is used,
        // while the id getter comes from the current map.
        Map<String, DynamicProperty> anchorRowFldPropertys = entityMap.getTargetAnchorEntityMap().getSrcFldPropertys();
        for(DynamicObject srcAnchorRow : srcAnchorRows) {
            //取依赖关系行所对应的源行ID，很容易出现一对多关系
            Long srcRowId = (Long)entityMap.getSrcAnchorRowIdGetter()
                                           .getValue(entityMap.getBaseDataPropInfoMap(), anchorRowFldPropertys, srcAnchorRow);
            // Repeated ids are dropped. For example anchor rows with ids 7, 7, 9 give {7, 9}.
            if(srcRowIds.contains(srcRowId)) {
                continue;
            }
            srcRowIds.add(srcRowId);
        }
        return srcRowIds;
    }

    /**
     * Entry-level form of findMyBillDependRows. It reads source rows from a single entry row and
     * does the bucket lookup inside the same loop, so each distinct id is fetched once, in the
     * order it first appears.
     */
    private List<DynamicObject> findMyEntryDependRows(CtExtendedDataEntity entryDataEntity,
            CtDependEntityMap entityMap,
            CtSourceRowComparator comparator,
            Map<Long, List<DynamicObject>> srcDependRows) {
        List<DynamicObject> myEntryDependRows = new ArrayList<>();
        Map<String, DynamicProperty> anchorRowFldPropertys = entityMap.getTargetAnchorEntityMap().getSrcFldPropertys();
        Object sourceRows = null;
        // 当时关联分录的情况，在动态属性中保存源实体的方式是不同的
        if (entityMap.getTargetAnchorEntityMap() instanceof CtLinkEntityMap){
            sourceRows = entryDataEntity.getValue("ConvertSource");
        }else{
            // 子分录取值，就是取父单据的值，关联源单(父分录的动态属性值，以父分录依赖的源单分录实体key作为key)
            sourceRows = entryDataEntity.getValue(entityMap.getTargetAnchorEntityMap().getJoinSourceEntityKeys());
        }
        // An entry row with no stored source rows gets no sub rows.
        if(sourceRows == null) {
            return myEntryDependRows;
        }
        List<DynamicObject> srcAnchorRows = (List<DynamicObject>)sourceRows;
        Set<Long> srcRowIds =new HashSet<>();
        for(DynamicObject srcAnchorRow : srcAnchorRows) {
            //直接通过锚点单属性，找到对应的源根据行id
            Long srcRowId = (Long)entityMap.getSrcAnchorRowIdGetter()
                    .getValue(entityMap.getBaseDataPropInfoMap(), anchorRowFldPropertys, srcAnchorRow);
            if(srcRowIds.contains(srcRowId)) {
                continue;
            }
            srcRowIds.add(srcRowId);
            // 通过源单分录id 找到路由的源单据
            List<DynamicObject> list = srcDependRows.get(srcRowId);
            if(list != null) {
                // Sorts the shared bucket in place, as in findMyBillDependRows.
                list.sort(comparator);
                myEntryDependRows.addAll(list);
            }

        }

        return myEntryDependRows;
    }

    private Map<CtSourceRowsGroupKey, List<DynamicObject>> splitBySourceEntityId(CtDependEntityMap dependEntityMap,List<DynamicObject> srcRows) {
        // A LinkedHashMap keeps keys in first-seen order, so new row numbers follow the sorted
        // depend rows.
        Map<CtSourceRowsGroupKey, List<DynamicObject>> groups = new LinkedHashMap<>();

        for(DynamicObject srcRow : srcRows) {
            // Only the first key builder of the map is used. Rows with equal keys merge into one
            // target row: keys A, B, A give A:[r1,r3] and B:[r2], two rows.
            CtSourceRowsGroupKey groupKey=dependEntityMap.getSourceRowsGroupKeyBuilders().get(0).getFldValues(
                    dependEntityMap.getBaseDataPropInfoMap(), dependEntityMap.getSrcFldPropertys(), srcRow);
            if(!groups.containsKey(groupKey)) {
                groups.put(groupKey, new ArrayList<>());
            }
            groups.get(groupKey).add(srcRow);
        }
        return groups;
    }



    private Map<Integer, List<CtExtendedDataEntity>> splitByDataIndex(String entityKey){
        // Groups rows of one entity by header data index, keeping the order in which the set
        // returns them.
        CtExtendedDataEntity[] entryDataEntities = targetExtSet.FindByEntityKey(entityKey);
        Map<Integer, List<CtExtendedDataEntity>> entryDataEntityMap = new HashMap<>();
        for(CtExtendedDataEntity entryDataEntity:entryDataEntities) {
            Integer dataIndex = entryDataEntity.getDataEntityIndex();
            if(!entryDataEntityMap.containsKey(dataIndex)) {
                entryDataEntityMap.put(dataIndex, new ArrayList<>());
            }
            entryDataEntityMap.get(dataIndex).add(entryDataEntity);
        }
        return entryDataEntityMap;
    }

    /**
     * Has the header's data entity create count child rows under entryKey at once, passing the
     * join key along, and returns count.
     */
    private int batchCreateNewEntryRow(String joinTargetEntityKeys,CtExtendedDataEntity headDataEntity, String entryKey, int count) {
        int rowIndex=count;
        CtDataEntity ctDataEntity = headDataEntity.getCtDataEntity();
        ctDataEntity.createChildEntitys(entryKey,joinTargetEntityKeys,count);

        resultManager.setEntryCount(resultManager.getEntryCount()+1);
        resultManager.setEntryCount(resultManager.getEntryCount()+count);
        return rowIndex;
    }

    /**
     * Reads the flag written as "isNewEntity" on rows created by this action; rows without it
     * count as not new.
     */
    private boolean isNewEntity(CtExtendedDataEntity dataEntity) {
        boolean newEntity=false;
        Object extNewEntityValue = dataEntity.getValue("isNewEntity");
        if(extNewEntityValue!=null) {
            newEntity=(Boolean)extNewEntityValue;
        }
        return newEntity;
    }



}
