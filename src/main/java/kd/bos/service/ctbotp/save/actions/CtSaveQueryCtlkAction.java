/*
 * Runs only when the context maps multiple entities. It reads the link rows between the incoming
 * target bills and the source bills still to be pushed, from every link table set up for the
 * target entity. The rows are grouped by source bill id, source entry key and source entry row id,
 * and the nested map is handed to the result manager.
 */
package kd.bos.service.ctbotp.save.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.CtLinkSetElement;
import kd.bos.entity.CtLinkSetItemElement;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.link.CtBillEntryLk;
import kd.bos.service.ctbotp.helper.CtEntryLkTrackerDbService;
import kd.bos.service.ctbotp.helper.CtLkTrackerTypes;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

import org.apache.commons.collections.CollectionUtils;

public class CtSaveQueryCtlkAction extends AbstractCtSaveAction {

    public CtSaveQueryCtlkAction(CtSaveContext context, CtSaveResultManager ctSaveResultManager) {
        super(context, ctSaveResultManager);
    }

    @Override
    protected void doAction() {
        super.doAction();
        // Single-entity mappings need no entry link rows, so the action ends here.
        if(!context.isMulEntityMap()){
            return;
        }
        CtLinkSetElement ctLinkSetElement = CtConvertMetaServiceHelper.loadCtLinkSet(context.getTargetMainType().getName());
        //目标单没有维护关联关系设置，则直接跳出
        if(ctLinkSetElement == null ||
                CollectionUtils.isEmpty(ctLinkSetElement.getItems())){
            return;
        }
        // No incoming data means no target bill ids to query by.
        if (CollectionUtils.isEmpty(context.getCtSaveArgs().getData())){
            return;
        }
        //收集传入数据的单据Ids
        List<Long> tBillIds = new ArrayList<>(16);
        for (CtDataEntity ctDataEntity : context.getCtSaveArgs().getData()) {
            tBillIds.add(ctDataEntity.getId());
        }

        if(CollectionUtils.isEmpty(tBillIds)){
            return;
        }
        List<CtBillEntryLk> ctBillEntryLks = new ArrayList<>(16);
        //循环查询出对应的关系
        for (CtLinkSetItemElement ctLinkSetItemElement : ctLinkSetElement.getItems()) {
            // Items lacking a table name or a link entity key cannot be queried and are skipped.
            if (StringUtils.isEmpty(ctLinkSetItemElement.getCtTableName()) || StringUtils.isEmpty(ctLinkSetItemElement.getCtLinkEntityKey())) {
                continue;
            }
            // Tracker types and the reader are built per table, because each item names its own
            // link table.
            CtLkTrackerTypes ctLkTrackerTypes = CtLkTrackerTypes.buildLkTrackerTypes(context.getTargetMainType(),ctLinkSetItemElement.getCtTableName());
            CtEntryLkTrackerDbService ctEntryLkTrackerDbService = new CtEntryLkTrackerDbService(ctLkTrackerTypes, context.getTargetMainType());
            // Rows are filtered by the incoming target bill ids, the need-push source ids set by
            // CtSaveDataMutexAction, and the source tenant, account and entity of the save.
            List<CtBillEntryLk> ctBillEntryLkList = ctEntryLkTrackerDbService.readTcLkRows(tBillIds.toArray(new Long[0])
                    ,context.getNeedPushSrcIds(),
                    context.getCtSaveArgs().getsTenantCode(),
                    context.getCtSaveArgs().getsAccountId(),
                    context.getCtSaveArgs().getsEntityKey());
            if (CollectionUtils.isEmpty(ctBillEntryLkList)) {
                continue;
            }
            ctBillEntryLks.addAll(ctBillEntryLkList);
        }
        Map<Long, Map<String, Map<Long, List<CtBillEntryLk>>>> ctBillEntryLkMap = getTcLkRows(ctBillEntryLks);
        // Always set once the queries run, even when no rows matched, in which case the map is
        // empty.
        resultManager.setCtBillEntryLkMap(ctBillEntryLkMap);

    }

    /**
     * 将关联关系按源单、源单分录、源单分录行分组
     *
     * @return <源单id, Map<源单分录标识,<源单分录行id,关联关系列表>>>
     */
    public Map<Long , Map<String,Map<Long, List< CtBillEntryLk>>>> getTcLkRows(List<CtBillEntryLk> ctBillEntryLks) {
        // Get-or-create at each level. Example: rows (bill 1, entry "e", row 10), (1, "e", 10) and
        // (1, "e", 11) give {1: {"e": {10: [r1, r2], 11: [r3]}}}, with each list in input order.
        Map<Long , Map<String,Map<Long, List< CtBillEntryLk>>>> ctBillEntryLkMap = new HashMap<>(16);
        for (CtBillEntryLk ctBillEntryLk : ctBillEntryLks) {
            // The fresh map is used only when the bill id is not yet present; otherwise it is
            // dropped for the existing one.
            Map<String,Map<Long, List< CtBillEntryLk>>> billEntryLkMap = new HashMap<>(16);
            Long sBillId = ctBillEntryLk.getsBillId();
            if(ctBillEntryLkMap.containsKey(sBillId)){
                //返回指定键映射到的值，如果此映射不包含该键的映射，则返回 null
                billEntryLkMap = ctBillEntryLkMap.get(sBillId);
            }else {
                ctBillEntryLkMap.put(sBillId,billEntryLkMap);
            }
            Map<Long, List< CtBillEntryLk>> ctBillEntryLkList = new HashMap<>(16);
            String sEntryKeyF = ctBillEntryLk.getsEntryKey();
            if(billEntryLkMap.containsKey(sEntryKeyF)){
                ctBillEntryLkList = billEntryLkMap.get(sEntryKeyF);
            }else {
                billEntryLkMap.put(sEntryKeyF,ctBillEntryLkList);
            }
            List<CtBillEntryLk> ctBillEntrys = new ArrayList<>(16);
            Long sid = ctBillEntryLk.getsId();
            if(ctBillEntryLkList.containsKey(sid)){
                ctBillEntrys = ctBillEntryLkList.get(sid);
            }else {
                ctBillEntryLkList.put(sid,ctBillEntrys);
            }

            ctBillEntrys.add(ctBillEntryLk);
        }
        return ctBillEntryLkMap;
    }
}
