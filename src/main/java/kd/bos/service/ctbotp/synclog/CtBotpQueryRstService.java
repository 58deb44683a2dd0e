/*
 * Reads and refreshes sync log results across tenants. getCtSyncLogResult answers a remote query
 * by copying the target-side sync logs for the requested unique keys into result items.
 * upSSyncLogResultForCallBack applies pushed results to source-side logs found by unique key.
 * updateCtSSyncLogResult pulls results instead. It groups source logs by target tenant and account
 * and posts one query per group. It copies the returned fields onto the logs held in memory, then
 * updates every log and raises its status update counter by one.
 */
package kd.bos.service.ctbotp.synclog;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ctbotp.sync.SSyncLogService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.apiparam.CtQuerySyncResultReq;
import kd.bos.entity.ctbotp.apiparam.CtUpateSyncResultReq;
import kd.bos.entity.ctbotp.apiresponse.CtQuerySyncResultRes;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.constants.CtSyncLogConst;
import kd.bos.entity.ctbotp.result.CtSyncLogResultItem;
import kd.bos.entity.ctbotp.result.CtUpSyncLogResultItem;
import kd.bos.entity.ctbotp.runtime.CtTenantTable;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.servicehelper.CtSyncLogServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 查询借口查询类
 */
public class CtBotpQueryRstService {
    private static Log log = LogFactory.getLog(CtBotpQueryRstService.class);

    public static CtQuerySyncResultRes getCtSyncLogResult(CtQuerySyncResultReq ctQuerySyncResultReq) {
        // Items are added in the order the helper returns the logs. Keys with no log produce no
        // item.
        CtQuerySyncResultRes ctSyncLogResult = new CtQuerySyncResultRes();
        List<CtSyncLogResultItem> ctSyncLogResultItems = new ArrayList<>(16);
        List<SyncLog> syncLogs = CtSyncLogServiceHelper.getTSyncLogsByUniqueKeys(ctQuerySyncResultReq.getUniqueKeys());
        for (SyncLog syncLog : syncLogs) {
            CtSyncLogResultItem ctSyncLogResultItem = new CtSyncLogResultItem();
            ctSyncLogResultItem.setId(syncLog.getId());
            ctSyncLogResultItem.setDesc(syncLog.getDesc());
            ctSyncLogResultItem.setStatus(syncLog.getStatus());
            ctSyncLogResultItem.setTbillId(syncLog.getTbillId());
            ctSyncLogResultItem.setTbillNo(syncLog.getTbillNo());
            ctSyncLogResultItem.setUniqueKey(syncLog.getUniqueKey());
            ctSyncLogResultItems.add(ctSyncLogResultItem);
        }
        ctSyncLogResult.setCtSyncResultItems(ctSyncLogResultItems);

        return ctSyncLogResult;
    }

    /**
     * 批量更新源单同步日志信息
     *
     * @param ctUpateSyncResultReq
     */
    public static void upSSyncLogResultForCallBack(CtUpateSyncResultReq ctUpateSyncResultReq) {
        // A null request or an empty item list returns without touching storage.
        if (ctUpateSyncResultReq == null || CollectionUtils.isEmpty(ctUpateSyncResultReq.getCtUpSyncLogResultItems())) {
            return;
        }
        List<CtUpSyncLogResultItem> ctUpSyncLogResultItems = ctUpateSyncResultReq.getCtUpSyncLogResultItems();
        List<String> uniqueKeys = ctUpateSyncResultReq.getCtUpSyncLogResultItems().stream()
                .map(item -> item.getUniqueKey()).collect(Collectors.toList());
        // Logs are indexed by unique key so that each incoming item can find the id of the record
        // to overwrite. With duplicate keys, the last log read wins.
        List<SyncLog> syncLogs = CtSyncLogServiceHelper.getSSyncLogsByUniqueKeys(uniqueKeys);
        Map<String, SyncLog> syncLogMap = new HashMap<>(16);
        for (SyncLog syncLog : syncLogs) {
            syncLogMap.put(syncLog.getUniqueKey(), syncLog);
        }

        // Rows are built as partial objects of the source sync log entity, with only the fields
        // set below, and written in one batch update.
        MainEntityType mainType = EntityMetadataCache
                .getDataEntityType(CtSyncLogConst.SYNC_FORMID_S);
        List<DynamicObject> dynamicObjects = new ArrayList<>(16);
        // All rows of the batch share one timestamp.
        Date now = new Date();
        for (CtUpSyncLogResultItem ctUpSyncLogResultItem : ctUpSyncLogResultItems) {
            SyncLog syncLog = syncLogMap.get(ctUpSyncLogResultItem.getUniqueKey());
            if (syncLog == null) {
                continue;
            }
            DynamicObject obj = new DynamicObject(mainType);
            obj.set("id", syncLog.getId());
            obj.set("updatetime", now);
            obj.set("tbillId", ctUpSyncLogResultItem.getTbillId());
            obj.set("tbillno", ctUpSyncLogResultItem.getTbillNo());
            obj.set("status", ctUpSyncLogResultItem.getStatus());
            // desc_tag is set only for a non-blank description. The other fields are set for every
            // item, even when their value is null.
            if (StringUtils.isNotBlank(ctUpSyncLogResultItem.getDesc())) {
                obj.set("desc_tag", ctUpSyncLogResultItem.getDesc());
            }
            dynamicObjects.add(obj);
        }
        if (kd.bos.util.CollectionUtils.isNotEmpty(dynamicObjects)) {
            SSyncLogService.create().update(dynamicObjects);
        }
    }

    /**
     * 更新源单同步状态
     *
     * @param syncLogs
     */
    public static void updateCtSSyncLogResult(List<SyncLog> syncLogs) {
        if (CollectionUtils.isEmpty(syncLogs)) {
            return;
        }
        Map<CtTenantTable, List<SyncLog>> ctTenantTableListMap = new HashMap<>(16);
        // Maps unique key to log. It routes returned items back to the in-memory logs that are
        // written at the end.
        Map<String, SyncLog> syncLogMap = new HashMap<>(16);
        for (SyncLog syncLog : syncLogs) {
            //分租户拆单据
            syncLogMap.put(syncLog.getUniqueKey(), syncLog);

            // The CtTenantTable key groups logs that share a target tenant and account, so each
            // group needs one remote call. The merge depends on CtTenantTable equals and hashCode
            // treating equal pairs as equal.
            CtTenantTable ctTenantTable = new CtTenantTable(syncLog.getTtenantCode(), syncLog.gettAccountId());
            List<SyncLog> syncLogList;
            // Example: logs A and B for tenant t1 / account a1 and log C for t2 / a1 give two
            // groups, [A, B] and [C], so two posts are made.
            if (ctTenantTableListMap.containsKey(ctTenantTable)) {
                syncLogList = ctTenantTableListMap.get(ctTenantTable);
            } else {
                syncLogList = new ArrayList<>();
            }
            syncLogList.add(syncLog);
            ctTenantTableListMap.put(ctTenantTable, syncLogList);
        }
        //查询结果
        for (Map.Entry<CtTenantTable, List<SyncLog>> entry : ctTenantTableListMap.entrySet()) {
            List<SyncLog> syncLogList = entry.getValue();
            CtTenantTable ctTenantTable = entry.getKey();
            List<String> uniqueKeyList = syncLogList.stream().map(item -> item.getUniqueKey()).collect(Collectors.toList());
            CtQuerySyncResultReq ctQuerySyncResultReq = new CtQuerySyncResultReq();
            ctQuerySyncResultReq.setUniqueKeys(uniqueKeyList);
            CtQuerySyncResultRes ctQuerySyncResultRes = null;
            try {
                // The request is serialized and posted to the target tenant. The reply is an
                // envelope whose data member is turned into a CtQuerySyncResultRes through a JSON
                // round trip.
                String result = CtBotpApiUtils.post(ctTenantTable.getTenantId(), ctTenantTable.getAccountId(),
                        CtApiUrlEnum.QUERYSYNCRESULT, SerializationUtils.toJsonString(ctQuerySyncResultReq));
                Map<String, Object> openApiResult = (Map<String, Object>) SerializationUtils.fromJsonString(result, Map.class);
                ctQuerySyncResultRes = JSON.parseObject(JSON.toJSONString(openApiResult.get("data")), CtQuerySyncResultRes.class);
            } catch (Exception e) {
                log.error("ctTenantTable IS " + SerializationUtils.toJsonString(ctTenantTable));
                log.error(e);
            }
            if (ctQuerySyncResultRes != null && CollectionUtils.isNotEmpty(ctQuerySyncResultRes.getCtSyncResultItems())) {
                for (CtSyncLogResultItem ctSyncLogResultItem : ctQuerySyncResultRes.getCtSyncResultItems()) {
                    // Returned items are matched by unique key against logs from all groups.
                    SyncLog syncLog = syncLogMap.get(ctSyncLogResultItem.getUniqueKey());

                    syncLog.setStatus(ctSyncLogResultItem.getStatus());
                    syncLog.setDesc(ctSyncLogResultItem.getDesc());
                    syncLog.setTbillId(ctSyncLogResultItem.getTbillId());
                    syncLog.setTbillNo(ctSyncLogResultItem.getTbillNo());

                }
            }
        }
        // Every input log is written, whether or not a result came back. updatestatuscount is set
        // to the log's current count plus one, so each call to this method adds exactly one to it.
        MainEntityType mainType = EntityMetadataCache
                .getDataEntityType(CtSyncLogConst.SYNC_FORMID_S);
        List<DynamicObject> dynamicObjects = new ArrayList<>(16);
        Date now = new Date();
        for (SyncLog sSyncLog : syncLogs) {
            DynamicObject obj = new DynamicObject(mainType);
            obj.set("id", sSyncLog.getId());
            obj.set("updatetime", now);
            obj.set("tbillId", sSyncLog.getTbillId());
            obj.set("tbillno", sSyncLog.getTbillNo());
            obj.set("status", sSyncLog.getStatus());
            if (StringUtils.isNotBlank(sSyncLog.getDesc())) {
                obj.set("desc_tag", sSyncLog.getDesc());
            }
            obj.set("updatestatuscount", sSyncLog.getUpdateStatusCount() + 1);
            dynamicObjects.add(obj);
        }
        //更新查询结果
        if (kd.bos.util.CollectionUtils.isNotEmpty(dynamicObjects)) {
            SSyncLogService.create().update(dynamicObjects);
        }
    }

    public void getBillStatus(){

    }
}
