/*
 * Finds tracker rows that point at bills or entry rows no longer in the database and deletes them,
 * along with the unique records of deleted bills. execute runs the public steps in a fixed order,
 * and each step reads fields filled by the steps before it, so they cannot be reordered. doNext
 * stops all later steps once there is nothing to do. doNextForTc and doNextForCtLk switch off the
 * core tracker branch and the per-key entry link branch separately. All inputs and services come
 * from the shared OperateSyncContext, whose bill id set this class may fill.
 */
package kd.bos.service.ctbotp.facade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.ctbotp.CtBotpUniqueService;
import kd.bos.ctbotp.table.CtUniqueTable;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.service.ctbotp.helper.CtEntryLkTrackerDbService;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.util.CollectionUtils;

import org.apache.commons.collections.MapUtils;

public class OperateLkDelServiceImpl implements OperateLkDelService {
    private Map<String,Object> params;
    private OperateSyncContext context;
    public OperateLkDelServiceImpl(Map<String, Object> params, OperateSyncContext context) {
        this.params = params;
        this.context = context;
    }

    /**
     * Ids from context.getBillIds() that readBillIds still finds; collectAllEntryIds reads entry
     * rows only for these bills.
     */
    private Set<Long> billIdExist = new HashSet<>(16);
    private Set<Long> delBillIds = new HashSet<>(16);
    /**
     * Rows keyed by bill id, then table id, then tracker row id mapped to the entry id it points
     * at; collectForBillDelete removes deleted bills from it in place.
     */
    private Map<Long, Map<Long, Map<Long, Long>>> tcMap = new HashMap<>(16);
    /**
     * One map of the same shape as tcMap for each key of
     * context.getCtEntryLkTrackerDbServiceMap().
     */
    private Map<String, Map<Long, Map<Long, Map<Long, Long>>>> entryLkMap = new HashMap<>(16);
    /**
     * Non-main table ids seen in any branch, shared by all branches so entry ids are read only
     * once per table.
     */
    private Set<Long> entitySet = new HashSet<>(16);
    private Set<Long> delTcIds = new HashSet<>(16);
    /**
     * Table id to tracker row id to entry id for remaining bills; the first inner map for a table
     * is stored by reference, so a later putAll also changes that map inside tcMap.
     */
    private Map<Long, Map<Long, Long>> tcIdMap = new HashMap<>(16);
    private Map<String,Set<Long>> delEntryLkIds = new HashMap<>(16);
    private Map<String,Map<Long, Map<Long, Long>>> entryLkIdMap = new HashMap<>(16);
    /**
     * Table id to the entry ids still present for existing bills.
     */
    private Map<Long, Set<Long>> existEntryIdMap = new HashMap<>(16);
    /**
     * These fields are never reset, so one instance holds the state of exactly one run.
     */
    private boolean doNext = true;
    private boolean doNextForTc = true;
    private boolean doNextForCtLk = true;

    /**
     * 初始化
     */
    public void init(){
        // With neither table present there is nothing to read, and every later step returns at
        // once.
        if(!context.isHasCtTable()&&!context.isHasCtLkTable()){
            this.doNext = false;
        }
        if(!context.isHasCtTable()){
            this.doNextForTc = false;
        }
        if(!context.isHasCtLkTable()){
            this.doNextForCtLk = false;
        }
    }

    /**
     * 1.获取单据Id，并查询单据Id是否在源单据中存在
     */
    public void queryBillData() {
        if(!doNext){
            return;
        }
        collectBillIds(params,context);
        // An empty bill id set or a missing db service ends the run before any query.
        if(CollectionUtils.isEmpty(context.getBillIds())) {
            doNext = false;
            return;
        }
        if(context.getDbService()==null){
            doNext = false;
            return;
        }
        // Whatever readBillIds returns is treated as the set of bills that still exist.
        billIdExist = context.getDbService().readBillIds(context.getMainEntityType(), new ArrayList<>(context.getBillIds()));
    }

    /**
    *  获取删除的单据Id
    */
    public void getDelBillData(){
        if(!doNext){
            return;
        }
        // Example: bill ids {1,2,3} with {1,3} found gives delBillIds {2}.
        delBillIds = context.getBillIds().stream().filter(a-> !billIdExist.contains(a)).collect(Collectors.toSet());
    }

    /**
     * 删除唯一性记录
     */
    public void delUnique(){
        if(!doNext){
            return;
        }
        // This runs before tracker rows are read, so unique records of deleted bills are removed
        // even if getLkData later finds no rows and stops the run.
        deleteUnique(delBillIds, context);
    }

    /**
     * 2.获取【核心租户追踪】LK数据
     */
    public void getLkData(){
        if(!doNext){
            return;
        }
        if(doNextForTc){
            // Rows are read for all bill ids, deleted or not, so both stale bills and stale
            // entries can be found.
            tcMap = context.getDbService()
                    .readTcRows(context.getBillIds().toArray(new Long[0]));
        }
        if(doNextForCtLk){
            for(Map.Entry<String,CtEntryLkTrackerDbService> entry: context.getCtEntryLkTrackerDbServiceMap().entrySet()) {
                CtEntryLkTrackerDbService ctEntryLkTrackerDbService = entry.getValue();
                Map<Long, Map<Long, Map<Long, Long>>> ctBillEntryLkMap = ctEntryLkTrackerDbService
                        .readEntryLkRows(context.getBillIds().toArray(new Long[0]), context.getEntityKey());
                // Each key keeps its own result map; the same key later selects the tracker type
                // used for deletion.
                entryLkMap.put(entry.getKey(), ctBillEntryLkMap);
            }
        }
        // entryLkMap gets one key per reader service even when a reader returns nothing, so its
        // emptiness depends only on how many readers exist.
        if(MapUtils.isEmpty(tcMap)&&MapUtils.isEmpty(entryLkMap)){
            doNext = false;
            return;
        }
        if(MapUtils.isEmpty(tcMap)){
            doNextForTc = false;
        }
        if(MapUtils.isEmpty(entryLkMap)){
            doNextForCtLk = false;
        }
    }

    /**
     * 3.获取要删除的LK
     */
    public void collectLkData(){
        if(!doNext){
            return;
        }
        if(doNextForTc){
            // Deleted bills are queued and removed from tcMap first, so the entry comparison that
            // follows sees only bills that still exist.
            collectForBillDelete(delBillIds,delTcIds,tcMap);
            collectEntityAndLkInfo(tcMap,entitySet,tcIdMap, context);
        }
        if(doNextForCtLk) {
            for(Map.Entry<String,Map<Long, Map<Long, Map<Long, Long>>>> item :entryLkMap.entrySet()){
                Map<Long, Map<Long, Map<Long, Long>>> itemValue = item.getValue();
                // This local set shadows the field; it holds this key's ids only and is stored in
                // delEntryLkIds.
                Set<Long> delTcIds = new HashSet<>(16);
                collectForBillDelete(delBillIds,delTcIds,itemValue);
                delEntryLkIds.put(item.getKey(),delTcIds);
                Map<Long, Map<Long, Long>> entryLkIdMap = new HashMap<>(16);
                collectEntityAndLkInfo(itemValue,entitySet,entryLkIdMap, context);
                this.entryLkIdMap.put(item.getKey(),entryLkIdMap);
            }
        }
    }

    /**
     * 4.获取所有LK分录id
     */
    public void collectAllEntryIds(){
        if(!doNext){
            return;
        }
        collectEntryIdExist(entitySet, context, billIdExist, existEntryIdMap);
    }

    /**
     * 5.对比LK主键Id是否存在，获取需要删除的数据
     */
    public void compareGetDelIds(){
        if(!doNext){
            return;
        }
        if(doNextForTc){
            // Adds to the same delTcIds set that already holds the deleted bills' rows.
            collectDelLkForEntry(tcIdMap, delTcIds, existEntryIdMap);
        }
        if(doNextForCtLk){
            for(Map.Entry<String,Map<Long, Map<Long, Long>>> item :entryLkIdMap.entrySet()){
                Map<Long, Map<Long, Long>> itemValue = item.getValue();
                Set<Long> delEntryLkIds = new HashSet<>(16);
                // Reuses the set filled in collectLkData for this key, so both kinds of stale rows
                // are deleted in one call; otherwise a new set is registered.
                if(this.delEntryLkIds.containsKey(item.getKey())){
                    delEntryLkIds = this.delEntryLkIds.get(item.getKey());
                }else {
                    this.delEntryLkIds.put(item.getKey(),delEntryLkIds);
                }
                collectDelLkForEntry(itemValue, delEntryLkIds, existEntryIdMap);
            }
        }
    }

    /**
     * 6.删除无效的LK
     */
    public void delLks(){
        if(!doNext){
            return;
        }
        if(CollectionUtils.isNotEmpty(delTcIds)){
            // Core tracker rows are deleted by primary key through the entry tracker type from
            // context.getTrackerTypes().
            DeleteServiceHelper.delete(context.getTrackerTypes().getEntryTrackerType(), delTcIds.toArray(new Long[0]));
        }
        for(Map.Entry<String,Set<Long>> item :delEntryLkIds.entrySet()){
            if(CollectionUtils.isNotEmpty(item.getValue())){
                // Requires context.getCtLkTrackerTypesMap() to hold every key of delEntryLkIds.
                DeleteServiceHelper.delete(context.getCtLkTrackerTypesMap()
                        .get(item.getKey()).getEntryTrackerType(),item.getValue().toArray(new Long[0]));
            }
        }
    }

    public void execute(){
        // Each step consumes the fields the previous step produced, so this order must be kept.
        init();
        queryBillData();
        getDelBillData();
        delUnique();
        getLkData();
        collectLkData();
        collectAllEntryIds();
        compareGetDelIds();
        delLks();
    }

    /**
     * 获取源单Id
     */
    private void collectBillIds(Map<String, Object> params,OperateSyncContext context){
        // A non-empty save id set replaces the context's bill id set by reference; otherwise
        // primary keys from the params entry "objs" are added to the existing set.
        if(CollectionUtils.isNotEmpty(context.getCtBotpSaveBillIds())){
            context.setBillIds(context.getCtBotpSaveBillIds());
        }else{
            DynamicObject[] objs = params.get("objs") != null ? (DynamicObject[]) params.get("objs") : null;
            if(objs==null){
                return;
            }
            for (DynamicObject obj : objs){
                // Objects whose primary key is not a Long are skipped.
                if (obj.getPkValue() instanceof Long) {
                    context.getBillIds().add((Long) obj.getPkValue());
                }
            }
        }
    }

    /**
     * 删除唯一性记录
     */
    private static void deleteUnique(Set<Long> delBillIds,OperateSyncContext context) {
        // Nothing happens when the unique table is missing on the main entity's route or when no
        // bill was deleted.
        if(!CtUniqueTable.existTable(new DBRoute(context.getMainEntityType().getDBRouteKey()))) return;
        if(CollectionUtils.isEmpty(delBillIds)) return;
        if(CollectionUtils.isNotEmpty(delBillIds)) {
            CtBotpUniqueService
                    .delete(context.getMainEntityType().getDBRouteKey(), delBillIds.toArray(new Long[0]), context.getMainEntityType().getName());
        }
    }

    /**
     * 收集单据增量删除主键id
     */
    private static void collectForBillDelete(
            Set<Long> delBillIds,
            Set<Long> delTcIds,
            Map<Long, Map<Long, Map<Long, Long>>> tcMap
    ){
        // An explicit iterator is used so that matching bills can be removed from the map during
        // the loop.
        Iterator<Map.Entry<Long, Map<Long, Map<Long, Long>>>> it = tcMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<Long, Map<Long, Map<Long, Long>>> entry = it.next();
            //单据已经删除的数据直接删除
            if(delBillIds.contains(entry.getKey())){
                for(Map.Entry<Long, Map<Long, Long>> mapEntry:entry.getValue().entrySet()){
                    for(Map.Entry<Long, Long> item:mapEntry.getValue().entrySet()){
                        // The innermost key is the tracker row id, which is what gets deleted.
                        delTcIds.add(item.getKey());
                    }
                }
                it.remove();
            }
        }
    }

    /**
     * 收集实体和LK信息
     */
    private static void collectEntityAndLkInfo(
            Map<Long, Map<Long, Map<Long, Long>>> tcMap,
            Set<Long> entitySet,
            Map<Long, Map<Long, Long>> tcIdMap,
            OperateSyncContext context
    ){
        for(Map.Entry<Long, Map<Long, Map<Long, Long>>> entry:tcMap.entrySet()){
            for(Map.Entry<Long, Map<Long, Long>> mapEntry:entry.getValue().entrySet()){
                // Rows on the main table are skipped, so only entry tables are checked against
                // existing entry ids.
                if(mapEntry.getKey().compareTo(context.getMainTableId()) == 0){continue;}
                if(!entitySet.contains(mapEntry.getKey())){
                    entitySet.add(mapEntry.getKey());
                }
                // Example: table 5 holding {101:600} from bill 1 and {102:601} from bill 3 ends as
                // 5 -> {101:600, 102:601}.
                if(tcIdMap.containsKey(mapEntry.getKey())){
                    Map<Long, Long> tcId = tcIdMap.get(mapEntry.getKey());
                    tcId.putAll(mapEntry.getValue());
                }else {
                    tcIdMap.put(mapEntry.getKey(),mapEntry.getValue());
                }
            }
        }
    }

    /**
     * 获取追踪数据对应分录中现存的分录id
     */
    private static void collectEntryIdExist(
            Set<Long> entitySet,
            OperateSyncContext context,
            Set<Long> billIdExist,
            Map<Long, Set<Long>> existEntryIdMap
    ){
        for (Long entry : entitySet) {
           TableDefine tableDefine = context.getDbService().loadTableDefine(entry);
            // Tables without a definition, or defined on the main entity itself, are skipped.
            if(tableDefine == null||tableDefine.getEntityKey().equals(context.getMainEntityType().getName())) continue;
            String entityKey = tableDefine.getEntityKey();
            Map<String,EntityType> entityTypeMap = context.getMainEntityType().getAllEntities();
            EntityType entityType = entityTypeMap.get(entityKey);
            // Only entry entities get their ids read; other tables get no key in existEntryIdMap.
            if(entityType instanceof EntryType) {
                Set<Long> entryIds = context.getDbService().readEntryIds(billIdExist.toArray(new Long[0]), (EntryType)entityType);
                existEntryIdMap.put(entry, entryIds);
            }
        }
    }

    /**
     * 收集根据分录主键id缺失的追踪数据
     */
    private static void collectDelLkForEntry(
            Map<Long, Map<Long, Long>> tcIdMap,
            Set<Long> delTcIds,
            Map<Long, Set<Long>> existEntryIdMap
    ){
        for(Map.Entry<Long, Map<Long, Long>> entry : tcIdMap.entrySet()){
            // When no table has any existing entry ids recorded, every remaining row of every
            // table is queued.
            if(MapUtils.isEmpty(existEntryIdMap)){
                for(Map.Entry<Long, Long> item:entry.getValue().entrySet()){
                    delTcIds.add(item.getKey());
                }
                continue;
            }
            // Example: table 5 -> {101:600, 102:601} with existing ids {600} queues row 102.
            Set<Long> existEntryIds = existEntryIdMap.get(entry.getKey());
            for(Map.Entry<Long, Long> item:entry.getValue().entrySet()){
                if(existEntryIds == null || !existEntryIds.contains(item.getValue())){
                    delTcIds.add(item.getKey());
                }
            }
        }
    }
}
