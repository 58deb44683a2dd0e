/*
 * Answers entry-level business-flow link queries (downstream, upstream and dirty links) by merging
 * rows from the local entry data service with rows fetched from other tenants over OpenApi. A full
 * query loads local rows and groups the bill and entry ids it saw in a map keyed first by table
 * (tenant, account, main entity key) and then by entry key. It then asks CtBotpRouteManage for
 * sync routes for those tables and posts one request per cross-tenant route, appending the rows
 * that come back. The ForApi methods are the receiving side: they repeat these steps, raise a
 * level counter to cap the chain of hops, and pass the visited-node list along. The table-info
 * helpers fill display names only for the current request's tenant and account.
 */
package kd.bos.service.ctbotp.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.CtBusinessFlowEntryDataService;
import kd.bos.ctbotp.CtLookPreventCycleServiceForCt;
import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.apiparam.CtEntityEntryInfo;
import kd.bos.entity.ctbotp.apiparam.CtEntryLkDownReq;
import kd.bos.entity.ctbotp.apiparam.CtEntryLkUpReq;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkDownRes;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkUpRes;
import kd.bos.entity.ctbotp.apiresponse.CtEntryLkDownRes;
import kd.bos.entity.ctbotp.apiresponse.CtEntryLkUpRes;
import kd.bos.entity.ctbotp.apiresponse.CtTableInfoRes;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtEntryLkDownQueryArgs;
import kd.bos.entity.ctbotp.link.CtEntryLkUpQueryArgs;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.link.CtLookTenantNodeData;
import kd.bos.entity.ctbotp.runtime.CtBFRow;
import kd.bos.entity.ctbotp.runtime.CtBFRowId;
import kd.bos.entity.ctbotp.runtime.CtBFTable;
import kd.bos.entity.ctbotp.runtime.CtBillEntryInfo;
import kd.bos.entity.ctbotp.sync.SyncRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.save.lk.CtBotpRouteManage;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 分录行数据关联查询服务
 */
public class CtEntryLkQueryService {

    /**
     * Written to only at debug level, when a remote tenant returns a blank answer.
     */
    private static Log log = LogFactory.getLog("CtEntryLkQueryService");


    /**
     * 获取CT分录下查关联视图
     */
    public static List<CtBFRow> loadEntryLinkDownRowsFull(CtEntryLkDownQueryArgs ctEntryLkDownQueryArgs) {
        // The flow data service does the local database reads; this class adds the grouping and
        // the remote calls around it.
        CtBusinessFlowEntryDataService service = new CtBusinessFlowEntryDataService();
        //当前节点之前的所有节点数据
        List<CtLookTenantNodeData> allNodeData = new ArrayList<>(16);
        // The node list starts empty and is handed to the cycle-prevention call together with the
        // query. The same list object is then attached to every remote request, so each receiving
        // tenant gets the node data of this lookup.
        CtLookPreventCycleServiceForCt.ctDownEntryRemoveAlreadyLook(ctEntryLkDownQueryArgs,allNodeData);
        //1.1、先查询本地租户的下游数据
        List<CtBFRow> allRows = service.loadCtEntryLinkDownRows(ctEntryLkDownQueryArgs);
        //1.2、收集下层有没有跨租户单据
        Map<CtBFTable,Map<String,CtBillEntryInfo>> ctBfRowMap = new HashMap<>();
        // Seeds the grouping map with the queried source bills and entries themselves. Routes for
        // the starting bills are therefore looked up even when no local downstream row exists.
        collectCurrTenantBill(ctBfRowMap,ctEntryLkDownQueryArgs);
        // Both ends of every local row are collected, because a bill reached here may itself be
        // the source of a route to another tenant. Example: a row from bill 1 entry 10 to bill 5
        // entry 50 of another table adds ids under both tables.
        for(CtBFRow ctBFRow : allRows){
            collectTenantBill(ctBfRowMap,ctBFRow.getSId());
            collectTenantBill(ctBfRowMap,ctBFRow.getId());
        }

        // The map holds every table seen so far, local and foreign, and route lookup is done for
        // all of them in one batch call.
        if(MapUtils.isNotEmpty(ctBfRowMap)){
            //1.3、远程查询下游租户
            List<SyncRoute> syncRoutes = CtBotpRouteManage.getEntrySyncRouteDownBatch(ctBfRowMap);
            for(SyncRoute syncRoute : syncRoutes){
                // A route inside the same tenant and account is skipped, because the local service
                // call above already returned its rows.
                if(syncRoute.getStenantCode().equals(syncRoute.getTtenantCode()) && syncRoute.getsAccountId().equals(syncRoute.gettAccountId())){
                    //同租户跳过
                    continue;
                }

                // The key is built from the route's source side using the same three parts that
                // collectTenantBill uses, so it finds the ids gathered for that table. Routes
                // whose table was not gathered are skipped.
                CtBFTable tCtBFTable = new CtBFTable(syncRoute.getStenantCode(),syncRoute.getsAccountId(),syncRoute.getsEntityKey());
                Map<String,CtBillEntryInfo> ctBillEntryInfoMap = ctBfRowMap.get(tCtBFTable);
                if(MapUtils.isEmpty(ctBillEntryInfoMap)){
                    continue;
                }

                // The request names the route's source tenant and account as the origin and
                // carries every entry group gathered under that table. It is posted to the route's
                // target tenant and account. No level is set on this first hop.
                CtEntryLkDownReq ctLkDownQueryReq = new CtEntryLkDownReq();
                ctLkDownQueryReq.setsTenantCode(syncRoute.getStenantCode());
                ctLkDownQueryReq.setsAccountId(syncRoute.getsAccountId());
                // Each value is one entry key's group, so a table with two entry keys sends two
                // entity entry infos in one request.
                List<CtBillEntryInfo> ctBillEntryInfos = new ArrayList<>(ctBillEntryInfoMap.values());
                ctLkDownQueryReq.setCtEntityEntryInfos(getCtEntityEntryInfos(ctBillEntryInfos));
                ctLkDownQueryReq.setAllNodeData(allNodeData);
                // The request body is serialized to JSON, and the route's target tenant and
                // account decide where the post goes.
                String result = CtBotpApiUtils.post(syncRoute.getTtenantCode(), syncRoute.gettAccountId(),CtApiUrlEnum.GETCTENTRYLKDOWN, SerializationUtils.toJsonString(ctLkDownQueryReq));
                // A blank answer is logged and skipped, so the remaining routes are still queried.
                if(StringUtils.isBlank(result)){
                    log.debug("执行下查OpenApi时返回的结果为空，请检查下游租户系统是否异常。");
                    continue;
                }

                // The response body is a JSON map. Its data node is written back to JSON and
                // parsed with fastjson into the typed response, which holds the rows.
                Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
                CtEntryLkDownRes ctBillLkDownRes = JSON.parseObject(JSON.toJSONString(openApiResult.get("data")),CtEntryLkDownRes.class);
                List<CtBFRow> ctBFRows = ctBillLkDownRes.getCtBFRowList();
                // A null or empty row list from a tenant adds nothing.
                if(CollectionUtils.isNotEmpty(ctBFRows)){
                    allRows.addAll(ctBFRows);
                }
            }
        }
        // Local rows come first, followed by remote rows in route order.
        return allRows;
    }

    /**
     * Copies the main entity key, entry key, bill ids and entry ids of each grouped entry into the
     * request type. A null or empty input gives an empty list.
     */
    private static List<CtEntityEntryInfo> getCtEntityEntryInfos(List<CtBillEntryInfo> ctBillEntryInfos) {
        List<CtEntityEntryInfo> ctEntityEntryInfos = new ArrayList<>(16);
        if(CollectionUtils.isEmpty(ctBillEntryInfos)){
            return ctEntityEntryInfos;
        }
        for(CtBillEntryInfo ctBillEntryInfo : ctBillEntryInfos){
            CtEntityEntryInfo ctEntityEntryInfo = new CtEntityEntryInfo();
            ctEntityEntryInfo.setMainEntityKey(ctBillEntryInfo.getMainEntityKey());
            ctEntityEntryInfo.setEntryKey(ctBillEntryInfo.getEntryKey());
            ctEntityEntryInfo.setBillIds(ctBillEntryInfo.getBillIds());
            ctEntityEntryInfo.setEntryIds(ctBillEntryInfo.getEntryIds());
            ctEntityEntryInfos.add(ctEntityEntryInfo);
        }
        return ctEntityEntryInfos;
    }


    /**
     * 提供api：查询分录下游完整视图，并继续查询下游租户
     */
    public static CtEntryLkDownRes loadEntryLinkDownRowsFullForApi(CtEntryLkDownReq ctEntryLkDownReq){
        // The level counts hops: it is raised by one on arrival and compared with
        // CtLevelService.getLevel(). Example: with a limit of 3, a request arriving at level 2
        // runs as level 3 and forwards level 3. The next tenant computes 4 and returns an empty
        // response without querying.
        int level = ctEntryLkDownReq.getLevel();
        level++;
        if(level > CtLevelService.getLevel()){
            return new CtEntryLkDownRes();
        }
        //当前节点之前的所有节点数据
        List<CtLookTenantNodeData> allNodeData = ctEntryLkDownReq.getAllNodeData();
        // Runs before any query, with the origin tenant and account from the request and the node
        // list that was received.
        CtLookPreventCycleServiceForCt.ctEntryRemoveAlreadyLook(ctEntryLkDownReq.getsTenantCode(),ctEntryLkDownReq.getsAccountId(),ctEntryLkDownReq.getCtEntityEntryInfos(),allNodeData);
        CtBusinessFlowEntryDataService service = new CtBusinessFlowEntryDataService();
        List<CtBFRow> allRows = new ArrayList<>();
        //1.收集寻找下流
        Map<CtBFTable,Map<String,CtBillEntryInfo>> ctBfRowMap = new HashMap<>();
        // Each requested entry group becomes one local query, with the request's tenant and
        // account as the source.
        for(CtEntityEntryInfo ctEntityEntryInfo : ctEntryLkDownReq.getCtEntityEntryInfos()){
            //查询本地租户的下游数据
            CtEntryLkDownQueryArgs ctEntryLkDownQueryArgs = new CtEntryLkDownQueryArgs();
            ctEntryLkDownQueryArgs.setsTenantCode(ctEntryLkDownReq.getsTenantCode());
            ctEntryLkDownQueryArgs.setsAccountId(ctEntryLkDownReq.getsAccountId());
            ctEntryLkDownQueryArgs.setsMainEntityKey(ctEntityEntryInfo.getMainEntityKey());
            ctEntryLkDownQueryArgs.setsEntryKey(ctEntityEntryInfo.getEntryKey());
            ctEntryLkDownQueryArgs.setsBillIds(ctEntityEntryInfo.getBillIds());
            ctEntryLkDownQueryArgs.setsEntryIds(ctEntityEntryInfo.getEntryIds());
            // Local rows for every entry group go into one shared list.
            List<CtBFRow> ctBFRows = service.loadCtEntryLinkDownRows(ctEntryLkDownQueryArgs);
            allRows.addAll(ctBFRows);
            //收集下层有没有跨租户单据
            collectCurrTenantBill(ctBfRowMap,ctEntryLkDownQueryArgs);
            // The whole accumulated list is walked after each entry group, so rows from earlier
            // groups are filed again. collectTenantBill never adds an id twice to a list it
            // already holds, so the grouped ids stay distinct.
            for(CtBFRow ctBFRow : allRows){
                collectTenantBill(ctBfRowMap,ctBFRow.getSId());
                collectTenantBill(ctBfRowMap,ctBFRow.getId());
            }
        }

        //2.获取下级租户
        if(MapUtils.isNotEmpty(ctBfRowMap)){
            // Routing, key lookup and posting follow loadEntryLinkDownRowsFull. The only
            // difference is that the raised level is forwarded.
            List<SyncRoute> syncRoutes = CtBotpRouteManage.getEntrySyncRouteDownBatch(ctBfRowMap);
            for(SyncRoute syncRoute : syncRoutes){
                if(syncRoute.getStenantCode().equals(syncRoute.getTtenantCode()) && syncRoute.getsAccountId().equals(syncRoute.gettAccountId())){
                    //同租户跳过
                    continue;
                }

                // Routes whose source table was not gathered in the map are skipped.
                CtBFTable tCtBFTable = new CtBFTable(syncRoute.getStenantCode(),syncRoute.getsAccountId(),syncRoute.getsEntityKey());
                Map<String,CtBillEntryInfo> ctBillEntryInfoMap = ctBfRowMap.get(tCtBFTable);
                if(MapUtils.isEmpty(ctBillEntryInfoMap)){
                    continue;
                }

                CtEntryLkDownReq ctLkDownQueryReq = new CtEntryLkDownReq();
                ctLkDownQueryReq.setsTenantCode(syncRoute.getStenantCode());
                ctLkDownQueryReq.setsAccountId(syncRoute.getsAccountId());
                List<CtBillEntryInfo> ctBillEntryInfos = new ArrayList<>(ctBillEntryInfoMap.values());
                ctLkDownQueryReq.setCtEntityEntryInfos(getCtEntityEntryInfos(ctBillEntryInfos));
                // Forwarding the raised level is what lets the next tenant stop once the limit is
                // reached.
                ctLkDownQueryReq.setLevel(level);
                ctLkDownQueryReq.setAllNodeData(allNodeData);
                // A blank answer is logged and skipped, exactly as on the first hop.
                String result = CtBotpApiUtils.post(syncRoute.getTtenantCode(), syncRoute.gettAccountId(),CtApiUrlEnum.GETCTENTRYLKDOWN, SerializationUtils.toJsonString(ctLkDownQueryReq));
                if(StringUtils.isBlank(result)){
                    log.debug("执行下查OpenApi时返回的结果为空，请检查下游租户系统是否异常。");
                    continue;
                }

                Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
                // The data node is re-serialized and parsed into CtEntryLkDownRes.
                CtEntryLkDownRes ctBillLkDownRes = JSON.parseObject(JSON.toJSONString(openApiResult.get("data")),CtEntryLkDownRes.class);
                List<CtBFRow> ctBFRows = ctBillLkDownRes.getCtBFRowList();
                if(CollectionUtils.isNotEmpty(ctBFRows)){
                    allRows.addAll(ctBFRows);
                }
            }
        }

        // Remote rows are returned in the same list as local rows, so the caller one hop back sees
        // every level below it.
        CtEntryLkDownRes ctBillLkDownRes = new CtEntryLkDownRes();
        ctBillLkDownRes.setCtBFRowList(allRows);
        return ctBillLkDownRes;
    }



    /**
     * 提供api：查询本租户内给定分录的下游脏数据
     */
    public static CtEntryLkDownRes loadEntryLinkDownRowsDirtForApi(CtEntryLkDownReq ctEntryLkDownReq){
        // Only locally recorded dirty links are read. This path makes no remote calls and applies
        // no level check.
        CtBusinessFlowEntryDataService service = new CtBusinessFlowEntryDataService();
        List<CtBFRow> allRows = new ArrayList<>();
        //1.收集寻找下流
        for(CtEntityEntryInfo ctEntityEntryInfo : ctEntryLkDownReq.getCtEntityEntryInfos()){
            //查询本地租户的下游数据
            CtEntryLkDownQueryArgs ctEntryLkDownQueryArgs = new CtEntryLkDownQueryArgs();
            ctEntryLkDownQueryArgs.setsTenantCode(ctEntryLkDownReq.getsTenantCode());
            ctEntryLkDownQueryArgs.setsAccountId(ctEntryLkDownReq.getsAccountId());
            ctEntryLkDownQueryArgs.setsMainEntityKey(ctEntityEntryInfo.getMainEntityKey());
            ctEntryLkDownQueryArgs.setsEntryKey(ctEntityEntryInfo.getEntryKey());
            ctEntryLkDownQueryArgs.setsBillIds(ctEntityEntryInfo.getBillIds());
            ctEntryLkDownQueryArgs.setsEntryIds(ctEntityEntryInfo.getEntryIds());
            // Dirty links are read per entry group, using the same source-side query arguments as
            // the full lookup.
            List<CtBFRow> ctBFRows = service.getTenantDirtEntryLkDown(ctEntryLkDownQueryArgs);
            if(CollectionUtils.isNotEmpty(ctBFRows)){
                for(CtBFRow ctBFRow : ctBFRows){
                    // Keeps only rows whose source is the requested entry key and one of the
                    // requested entry ids. Example: for entry key E with ids [10, 11], a row whose
                    // source is E entry 12, or any other entry key, is dropped.
                    if(ctBFRow.getSId().getEntityKey().equals(ctEntityEntryInfo.getEntryKey()) && ctEntityEntryInfo.getEntryIds().contains(ctBFRow.getSId().getEntryId())){
                        allRows.add(ctBFRow);
                    }
                }
            }
        }

        CtEntryLkDownRes ctBillLkDownRes = new CtEntryLkDownRes();
        ctBillLkDownRes.setCtBFRowList(allRows);
        return ctBillLkDownRes;
    }



    /**
     * Files one row id under its table key (tenant, account, main entity key) and then under its
     * entity key. Each entry key keeps one CtBillEntryInfo with distinct bill and entry ids.
     * Example: (bill 1, entry 10) followed by (bill 1, entry 11) of the same entry leaves billIds
     * [1] and entryIds [10, 11].
     */
    private static void collectTenantBill(Map<CtBFTable,Map<String,CtBillEntryInfo>> currTenantBillIdMap, CtBFRowId ctBFRowId) {
        CtBFTable ctBFTable = new CtBFTable(ctBFRowId.getTenantId(),ctBFRowId.getAccountId(),ctBFRowId.getMainEntityKey());
        if(currTenantBillIdMap.containsKey(ctBFTable)){
            Map<String,CtBillEntryInfo> ctBillEntryInfoMap = currTenantBillIdMap.get(ctBFTable);
            // The row id's entity key is used as the entry key of the group.
            if(ctBillEntryInfoMap.containsKey(ctBFRowId.getEntityKey())){
                CtBillEntryInfo ctBillEntryInfo = ctBillEntryInfoMap.get(ctBFRowId.getEntityKey());
                // An id is appended only to a list that already holds at least one id, and the
                // contains check keeps each id once.
                if(CollectionUtils.isNotEmpty(ctBillEntryInfo.getBillIds()) && !ctBillEntryInfo.getBillIds().contains(ctBFRowId.getBillId())){
                    ctBillEntryInfo.getBillIds().add(ctBFRowId.getBillId());
                }
                if(CollectionUtils.isNotEmpty(ctBillEntryInfo.getEntryIds()) && !ctBillEntryInfo.getEntryIds().contains(ctBFRowId.getEntryId())){
                    ctBillEntryInfo.getEntryIds().add(ctBFRowId.getEntryId());
                }
            }else{
                // First id for this entry key in a table that is already known: a new group starts
                // with this bill id and entry id.
                CtBillEntryInfo ctBillEntryInfo = new CtBillEntryInfo();
                ctBillEntryInfo.setMainEntityKey(ctBFRowId.getMainEntityKey());
                ctBillEntryInfo.setEntryKey(ctBFRowId.getEntityKey());
                ctBillEntryInfo.getBillIds().add(ctBFRowId.getBillId());
                ctBillEntryInfo.getEntryIds().add(ctBFRowId.getEntryId());
                ctBillEntryInfoMap.put(ctBFRowId.getEntityKey(),ctBillEntryInfo);
            }
        }else{
            // Table not seen yet: a new inner map with a single entry group is created. The key
            // was just checked as absent, so putIfAbsent always stores it.
            CtBillEntryInfo ctBillEntryInfo = new CtBillEntryInfo();
            ctBillEntryInfo.setMainEntityKey(ctBFRowId.getMainEntityKey());
            ctBillEntryInfo.setEntryKey(ctBFRowId.getEntityKey());
            ctBillEntryInfo.getBillIds().add(ctBFRowId.getBillId());
            ctBillEntryInfo.getEntryIds().add(ctBFRowId.getEntryId());
            Map<String,CtBillEntryInfo> ctBillEntryInfoMap = new HashMap<>();
            ctBillEntryInfoMap.put(ctBFRowId.getEntityKey(),ctBillEntryInfo);
            currTenantBillIdMap.putIfAbsent(ctBFTable,ctBillEntryInfoMap);
        }
    }

    /**
     * Adds the query's own source bills and entries under the source table and entry key. Only ids
     * not already present are appended, so the starting rows are routed like any collected row.
     */
    private static void collectCurrTenantBill(Map<CtBFTable,Map<String,CtBillEntryInfo>> currTenantBillIdMap, CtEntryLkDownQueryArgs ctEntryLkDownQueryArgs) {
        CtBFTable ctBFTable = new CtBFTable(ctEntryLkDownQueryArgs.getsTenantCode(),ctEntryLkDownQueryArgs.getsAccountId(),ctEntryLkDownQueryArgs.getsMainEntityKey());
        if(currTenantBillIdMap.containsKey(ctBFTable)){
            Map<String,CtBillEntryInfo> ctBillEntryInfoMap = currTenantBillIdMap.get(ctBFTable);
            if(ctBillEntryInfoMap.containsKey(ctEntryLkDownQueryArgs.getsEntryKey())){
                CtBillEntryInfo ctBillEntryInfo = ctBillEntryInfoMap.get(ctEntryLkDownQueryArgs.getsEntryKey());
                // The filter removes ids already in the group before appending. Example: with
                // existing [1, 2] and query ids [2, 3], only 3 is added.
                List<Long> sbillIds = ctEntryLkDownQueryArgs.getsBillIds().stream().filter(a -> !ctBillEntryInfo.getBillIds().contains(a)).collect(Collectors.toList());
                ctBillEntryInfo.getBillIds().addAll(sbillIds);
                List<Long> sEntryIds = ctEntryLkDownQueryArgs.getsEntryIds().stream().filter(a -> !ctBillEntryInfo.getEntryIds().contains(a)).collect(Collectors.toList());
                ctBillEntryInfo.getEntryIds().addAll(sEntryIds);
            }else{
                // A new group is built directly from the query's id lists.
                CtBillEntryInfo ctBillEntryInfo = new CtBillEntryInfo(ctEntryLkDownQueryArgs.getsMainEntityKey(),ctEntryLkDownQueryArgs.getsEntryKey(),ctEntryLkDownQueryArgs.getsBillIds(),ctEntryLkDownQueryArgs.getsEntryIds());
                ctBillEntryInfoMap.put(ctEntryLkDownQueryArgs.getsEntryKey(),ctBillEntryInfo);
            }
        }else{
            CtBillEntryInfo ctBillEntryInfo = new CtBillEntryInfo(ctEntryLkDownQueryArgs.getsMainEntityKey(),ctEntryLkDownQueryArgs.getsEntryKey(),ctEntryLkDownQueryArgs.getsBillIds(),ctEntryLkDownQueryArgs.getsEntryIds());
            Map<String,CtBillEntryInfo> ctBillEntryInfoMap = new HashMap<>();
            ctBillEntryInfoMap.put(ctEntryLkDownQueryArgs.getsEntryKey(),ctBillEntryInfo);
            currTenantBillIdMap.putIfAbsent(ctBFTable,ctBillEntryInfoMap);
        }
    }

    /**
     * Upstream counterpart. It groups the query's target table, entry key, bill ids and entry ids,
     * because an upstream lookup starts from target rows.
     */
    private static void collectCurrTenantBill(Map<CtBFTable,Map<String,CtBillEntryInfo>> currTenantBillIdMap, CtEntryLkUpQueryArgs ctEntryLkUpQueryArgs) {
        CtBFTable ctBFTable = new CtBFTable(ctEntryLkUpQueryArgs.gettTenantCode(),ctEntryLkUpQueryArgs.gettAccountId(),ctEntryLkUpQueryArgs.gettMainEntityKey());
        if(currTenantBillIdMap.containsKey(ctBFTable)){
            Map<String,CtBillEntryInfo> ctBillEntryInfoMap = currTenantBillIdMap.get(ctBFTable);
            if(ctBillEntryInfoMap.containsKey(ctEntryLkUpQueryArgs.gettEntryKey())){
                CtBillEntryInfo ctBillEntryInfo = ctBillEntryInfoMap.get(ctEntryLkUpQueryArgs.gettEntryKey());
                // Same de-duplicating append as the downstream version, using the target-side id
                // lists.
                List<Long> sbillIds = ctEntryLkUpQueryArgs.gettBillIds().stream().filter(a -> !ctBillEntryInfo.getBillIds().contains(a)).collect(Collectors.toList());
                ctBillEntryInfo.getBillIds().addAll(sbillIds);
                List<Long> entryIds = ctEntryLkUpQueryArgs.gettEntryIds().stream().filter(a -> !ctBillEntryInfo.getEntryIds().contains(a)).collect(Collectors.toList());
                ctBillEntryInfo.getEntryIds().addAll(entryIds);
            }else{
                CtBillEntryInfo ctBillEntryInfo = new CtBillEntryInfo(ctEntryLkUpQueryArgs.gettMainEntityKey(),ctEntryLkUpQueryArgs.gettEntryKey(),ctEntryLkUpQueryArgs.gettBillIds(),ctEntryLkUpQueryArgs.gettEntryIds());
                ctBillEntryInfoMap.put(ctEntryLkUpQueryArgs.gettEntryKey(),ctBillEntryInfo);
            }
        }else{
            CtBillEntryInfo ctBillEntryInfo = new CtBillEntryInfo(ctEntryLkUpQueryArgs.gettMainEntityKey(),ctEntryLkUpQueryArgs.gettEntryKey(),ctEntryLkUpQueryArgs.gettBillIds(),ctEntryLkUpQueryArgs.gettEntryIds());
            Map<String,CtBillEntryInfo> ctBillEntryInfoMap = new HashMap<>();
            ctBillEntryInfoMap.put(ctEntryLkUpQueryArgs.gettEntryKey(),ctBillEntryInfo);
            currTenantBillIdMap.putIfAbsent(ctBFTable,ctBillEntryInfoMap);
        }
    }

    /**
     * 查询分录下游脏数据：实时关联、租户内脏数据及跨租户脏数据
     */
    public static List<CtBFRow> loadEntryLinkDownDirt(CtEntryLkDownQueryArgs ctEntryLkDownQueryArgs){
        CtBusinessFlowEntryDataService service = new CtBusinessFlowEntryDataService();
        List<CtBFRow> allRows = new ArrayList<>();

        // The option sets botp_track_only_dirt_link to true before the link-row call below.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("botp_track_only_dirt_link", String.valueOf(true));
        //1.实时关联
        List<CtBFRow> rows = service.loadLinkRowUpNodes(ctEntryLkDownQueryArgs.getsMainEntityKey(),ctEntryLkDownQueryArgs.getsEntryKey(), ctEntryLkDownQueryArgs.getsBillIds().toArray(new Long[0]), ctEntryLkDownQueryArgs.getsEntryIds().toArray(new Long[0]), operateOption);
        if(CollectionUtils.isNotEmpty(rows)){
            allRows.addAll(rows);
        }

        //2.租户内脏数据
        List<CtBFRow> ctRows = service.getTenantDirtEntryLkDown(ctEntryLkDownQueryArgs);
        if(CollectionUtils.isNotEmpty(ctRows)){
            allRows.addAll(ctRows);
        }

        //3.跨租户脏数据
        List<SyncRoute> syncRoutes = CtBotpRouteManage.getBillSyncRouteDown(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(),ctEntryLkDownQueryArgs.getsMainEntityKey(), ctEntryLkDownQueryArgs.getsBillIds());
        // Step 3 routes by bill rather than by entry. Routes come from the current request's
        // tenant and account plus the query's main entity key and bill ids, so no grouping map is
        // built.
        for(SyncRoute syncRoute : syncRoutes){
            // Same-tenant routes are skipped, since steps 1 and 2 already cover local data.
            if(syncRoute.getStenantCode().equals(syncRoute.getTtenantCode()) && syncRoute.getsAccountId().equals(syncRoute.gettAccountId())){
                continue;
            }

            // Each remote request carries the single queried entry group with onlyDirtTarget set
            // to TRUE. No level and no node list are attached.
            CtEntryLkDownReq ctLkDownQueryReq = new CtEntryLkDownReq();
            ctLkDownQueryReq.setsTenantCode(syncRoute.getStenantCode());
            ctLkDownQueryReq.setsAccountId(syncRoute.getsAccountId());
            List<CtEntityEntryInfo> ctEntityEntryInfos = new ArrayList<>();
            CtEntityEntryInfo ctEntityEntryInfo = new CtEntityEntryInfo(ctEntryLkDownQueryArgs.getsMainEntityKey(),ctEntryLkDownQueryArgs.getsEntryKey(),ctEntryLkDownQueryArgs.getsBillIds(),ctEntryLkDownQueryArgs.getsEntryIds());
            ctEntityEntryInfos.add(ctEntityEntryInfo);
            ctLkDownQueryReq.setCtEntityEntryInfos(ctEntityEntryInfos);
            ctLkDownQueryReq.setOnlyDirtTarget(Boolean.TRUE);
            //OpenApi远程调用：收集下游租户的脏数据
            String result = CtBotpApiUtils.post(syncRoute.getTtenantCode(), syncRoute.gettAccountId(),CtApiUrlEnum.GETCTENTRYLKDOWN, SerializationUtils.toJsonString(ctLkDownQueryReq));
            if(StringUtils.isBlank(result)){
                log.debug("执行下查OpenApi时返回的结果为空，请检查下游租户系统是否异常。");
                continue;
            }

            Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
            CtEntryLkDownRes ctBillLkDownRes = JSON.parseObject(JSON.toJSONString(openApiResult.get("data")),CtEntryLkDownRes.class);
            List<CtBFRow> ctBFRows = ctBillLkDownRes.getCtBFRowList();
            if(CollectionUtils.isNotEmpty(ctBFRows)){
                allRows.addAll(ctBFRows);
            }
        }

        // Rows from the three steps are appended in step order into one list.
        return allRows;
    }



    /**
     * Reads dirty bill links for the given source entity and bill ids through CtBillLinkService.
     * Each link becomes a CtBFRow whose source and target ids are built from that side's tenant,
     * account, table id and bill id.
     */
    private static List<CtBFRow> getCtBillLkDownDirtForApi(String sTenantCode,String sAccountId,String entityNumber,Long[] billIds){
        List<CtBFRow> ctBFRows = new ArrayList<>(8);
        CtLkDownQueryArgs args = new CtLkDownQueryArgs();
        args.setsTenantCode(sTenantCode);
        args.setsAccountId(sAccountId);
        args.setsEntityKey(entityNumber);
        // The array is wrapped as a list view for the query arguments.
        args.setsBillIds(Arrays.asList(billIds));
        List<CtBillLk> ctBillLkList = CtBillLinkService.getCtDirtBillLkDown(args);
        if(CollectionUtils.isEmpty(ctBillLkList)){
            return ctBFRows;
        }


        for(CtBillLk ctBillLk : ctBillLkList){
            CtBFRowId sRowId = new CtBFRowId(ctBillLk.getsTenantCode(),ctBillLk.getsAccountId(),ctBillLk.getSTableId(),ctBillLk.getSBillId(),ctBillLk.getSTableId(),ctBillLk.getSBillId());
            sRowId.setMainEntityKey(ctBillLk.getsEntityKey());
            // Display names are read from the local metadata cache only when an id belongs to the
            // current request's tenant and account. Other ids keep no name.
            if(sRowId.getTenantId().equals(RequestContext.get().getTenantId()) && sRowId.getAccountId().equals(RequestContext.get().getAccountId())){
                sRowId.setMainEntityName(EntityMetadataCache.getDataEntityType(ctBillLk.getsEntityKey()).getDisplayName().getLocaleValue());
            }

            // The target side is built the same way, from the link's target tenant, account, table
            // id and bill id.
            CtBFRowId rowId = new CtBFRowId(ctBillLk.gettTenantCode(),ctBillLk.gettAccountId(),ctBillLk.getTTableId(),ctBillLk.getTBillId(),ctBillLk.getTTableId(),ctBillLk.getTBillId());
            rowId.setMainEntityKey(ctBillLk.gettEntityKey());
            if(rowId.getTenantId().equals(RequestContext.get().getTenantId()) && rowId.getAccountId().equals(RequestContext.get().getAccountId())){
                rowId.setMainEntityName(EntityMetadataCache.getDataEntityType(ctBillLk.gettEntityKey()).getDisplayName().getLocaleValue());
            }

            CtBFRow bfRow = new CtBFRow();
            bfRow.setSId(sRowId);
            bfRow.setId(rowId);
            ctBFRows.add(bfRow);
        }
        return ctBFRows;
    }


    /**
     * Rows are filled only when onlyDirtTarget is true. Otherwise the response carries an empty
     * row list and only table info.
     */
    public static CtBillLkDownRes loadBillLinkDownForApi(String sTenantCode,String sAccountId,String entityNumber,Long[] billIds, boolean onlyDirtTarget){
        CtBillLkDownRes ctBillLkDownRes = new CtBillLkDownRes();
        List<CtBFRow> ctBFRows = new ArrayList<>();
        if(onlyDirtTarget){
            //只显示脏数据
            ctBFRows = getCtBillLkDownDirtForApi(sTenantCode,sAccountId,entityNumber,billIds);
        }
        ctBillLkDownRes.setCtBFRowList(ctBFRows);

        List<CtTableInfoRes> ctTableInfoResList = new ArrayList<>(16);
        // The requested entity is listed first, and only when it belongs to the current tenant and
        // account.
        addCtTableInfo(sTenantCode,sAccountId,entityNumber,ctTableInfoResList);
        Map<String,String> nameMap = new HashMap<>(16);
        for(CtBFRow ctBFRow : ctBFRows){
            // The loop stops once one name has been stored, so at most one target table entry is
            // added after the requested one.
            if(MapUtils.isNotEmpty(nameMap)){
                break;
            }
            // Only targets in the current tenant and account can be resolved from the local
            // metadata cache.
            if(ctBFRow.getId().getTenantId().equals(RequestContext.get().getTenantId()) && ctBFRow.getId().getAccountId().equals(RequestContext.get().getAccountId())){
                //只获取当前租户的单据名称
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctBFRow.getId().getMainEntityKey());
                String name = mainEntityType.getDisplayName().getLocaleValue();
                nameMap.put(entityNumber,name);
                CtTableInfoRes ctTableInfoRes = new CtTableInfoRes();
                ctTableInfoRes.setTenantId(ctBFRow.getId().getTenantId());
                ctTableInfoRes.setAccountId(ctBFRow.getId().getAccountId());
                ctTableInfoRes.setMainEntityKey(ctBFRow.getId().getMainEntityKey());
                ctTableInfoRes.setName(name);
                ctTableInfoResList.add(ctTableInfoRes);
            }
        }

        ctBillLkDownRes.setCtTableInfos(ctTableInfoResList);
        return ctBillLkDownRes;
    }


    /**
     * Returns table info for a single entity. The list is empty unless the tenant and account
     * match the current request.
     */
    public static CtBillLkUpRes getEntityNameForApi(String tTenantCode,String tAccountId,String entityNumber){
        CtBillLkUpRes ctBillLkUpRes = new CtBillLkUpRes();
        List<CtTableInfoRes> ctTableInfoResList = new ArrayList<>(16);
        addCtTableInfo(tTenantCode,tAccountId,entityNumber,ctTableInfoResList);
        ctBillLkUpRes.setCtTableInfos(ctTableInfoResList);
        return ctBillLkUpRes;
    }


    /**
     * Upstream mirror of loadEntryLinkDownRowsFull. It starts from target rows, groups both ends
     * of every local row, and fetches upstream routes.
     */
    public static List<CtBFRow> loadEntryLinkUpRowsFull(CtEntryLkUpQueryArgs ctEntryLkUpQueryArgs){
        CtBusinessFlowEntryDataService service = new CtBusinessFlowEntryDataService();
        List<CtLookTenantNodeData> allNodeData = new ArrayList<>(16);
        // Same visited-node handling as the downstream path: the fresh list is filled by the
        // cycle-prevention call and then sent with every request.
        CtLookPreventCycleServiceForCt.ctEntryRemoveAlreadyLook(ctEntryLkUpQueryArgs,allNodeData);
        List<CtBFRow> allRows = service.loadCtEntryLinkUpRows(ctEntryLkUpQueryArgs);
        Map<CtBFTable,Map<String,CtBillEntryInfo>> ctBfRowMap = new HashMap<>();
        // Seeds the map with the queried target bills and entries.
        collectCurrTenantBill(ctBfRowMap,ctEntryLkUpQueryArgs);
        for(CtBFRow ctBFRow : allRows){
            collectTenantBill(ctBfRowMap,ctBFRow.getSId());
            collectTenantBill(ctBfRowMap,ctBFRow.getId());
        }

        if(MapUtils.isNotEmpty(ctBfRowMap)){
            //远程查询上游租户
            List<SyncRoute> syncRoutes = CtBotpRouteManage.getEntrySyncRouteUpBatch(ctBfRowMap);
            // One post per cross-tenant route whose source table was gathered.
            for(SyncRoute syncRoute : syncRoutes){
                if(syncRoute.getStenantCode().equals(syncRoute.getTtenantCode()) && syncRoute.getsAccountId().equals(syncRoute.gettAccountId())){
                    //同租户跳过
                    continue;
                }

                CtBFTable tCtBFTable = new CtBFTable(syncRoute.getStenantCode(),syncRoute.getsAccountId(),syncRoute.getsEntityKey());
                Map<String,CtBillEntryInfo> ctBillEntryInfoMap = ctBfRowMap.get(tCtBFTable);
                if(MapUtils.isEmpty(ctBillEntryInfoMap)){
                    continue;
                }

                // The request's target fields are set from the route's source tenant, account and
                // entity key.
                CtEntryLkUpReq ctLkUpQueryArgs = new CtEntryLkUpReq();
                ctLkUpQueryArgs.settTenantCode(syncRoute.getStenantCode());
                ctLkUpQueryArgs.settAccountId(syncRoute.getsAccountId());
                ctLkUpQueryArgs.settEntityKey(syncRoute.getsEntityKey());
                List<CtBillEntryInfo> ctBillEntryInfos = new ArrayList<>(ctBillEntryInfoMap.values());
                ctLkUpQueryArgs.setCtEntityEntryInfos(getCtEntityEntryInfos(ctBillEntryInfos));
                ctLkUpQueryArgs.setAllNodeData(allNodeData);
                // The post goes to the route's source tenant and account, which is the upstream
                // side.
                String result = CtBotpApiUtils.post(syncRoute.getStenantCode(), syncRoute.getsAccountId(),CtApiUrlEnum.GETCTENTRYLKUP, SerializationUtils.toJsonString(ctLkUpQueryArgs));
                if(StringUtils.isBlank(result)){
                    log.debug("执行上查OpenApi时返回的结果为空，请检查上游租户系统是否异常。");
                    continue;
                }
                Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
                // The data node is re-serialized and parsed into CtEntryLkUpRes.
                CtEntryLkUpRes ctBillLkUpRes = JSON.parseObject(JSON.toJSONString(openApiResult.get("data")),CtEntryLkUpRes.class);
                List<CtBFRow> ctBFRows = ctBillLkUpRes.getCtBFRowList();
                if(CollectionUtils.isNotEmpty(ctBFRows)){
                    allRows.addAll(ctBFRows);
                }
            }
        }

        return allRows;
    }



    /**
     * Receiving side of upstream requests. It applies the same level limit and node-list handling
     * as loadEntryLinkDownRowsFullForApi, but queries with the request's tenant and account as the
     * target.
     */
    public static CtEntryLkUpRes loadEntryLinkUpRowsFullForApi(CtEntryLkUpReq ctEntryLkUpReq){
        int level = ctEntryLkUpReq.getLevel();
        level++;
        if(level > CtLevelService.getLevel()){
            return new CtEntryLkUpRes();
        }
        //当前节点之前的所有节点数据
        List<CtLookTenantNodeData> allNodeData = ctEntryLkUpReq.getAllNodeData();
        // Runs before any query, with the request's target tenant and account.
        CtLookPreventCycleServiceForCt.ctEntryRemoveAlreadyLook(ctEntryLkUpReq.gettTenantCode(),ctEntryLkUpReq.gettAccountId(),ctEntryLkUpReq.getCtEntityEntryInfos(),allNodeData);
        CtBusinessFlowEntryDataService service = new CtBusinessFlowEntryDataService();
        List<CtBFRow> allRows = new ArrayList<>();

        //收集上层有没有跨租户数据
        Map<CtBFTable,Map<String,CtBillEntryInfo>> ctBfRowMap = new HashMap<>();
        // Each entry group becomes one local upstream query.
        for(CtEntityEntryInfo ctEntityEntryInfo : ctEntryLkUpReq.getCtEntityEntryInfos()){
            CtEntryLkUpQueryArgs ctEntryLkUpQueryArgs = new CtEntryLkUpQueryArgs();
            ctEntryLkUpQueryArgs.settTenantCode(ctEntryLkUpReq.gettTenantCode());
            ctEntryLkUpQueryArgs.settAccountId(ctEntryLkUpReq.gettAccountId());
            ctEntryLkUpQueryArgs.settMainEntityKey(ctEntityEntryInfo.getMainEntityKey());
            ctEntryLkUpQueryArgs.settEntryKey(ctEntityEntryInfo.getEntryKey());
            ctEntryLkUpQueryArgs.settBillIds(ctEntityEntryInfo.getBillIds());
            ctEntryLkUpQueryArgs.settEntryIds(ctEntityEntryInfo.getEntryIds());
            List<CtBFRow> ctBFRows = service.loadCtEntryLinkUpRows(ctEntryLkUpQueryArgs);
            allRows.addAll(ctBFRows);
            collectCurrTenantBill(ctBfRowMap,ctEntryLkUpQueryArgs);
            // The whole accumulated list is filed again after each group; duplicate ids are not
            // added twice.
            for(CtBFRow ctBFRow : allRows){
                collectTenantBill(ctBfRowMap,ctBFRow.getSId());
                collectTenantBill(ctBfRowMap,ctBFRow.getId());
            }
        }

        //获取上级租户
        if(MapUtils.isNotEmpty(ctBfRowMap)){
            // The batch route lookup covers every gathered table.
            List<SyncRoute> syncRoutes = CtBotpRouteManage.getEntrySyncRouteUpBatch(ctBfRowMap);
            for(SyncRoute syncRoute : syncRoutes){
                if(syncRoute.getStenantCode().equals(syncRoute.getTtenantCode()) && syncRoute.getsAccountId().equals(syncRoute.gettAccountId())){
                    //同租户跳过
                    continue;
                }

                CtBFTable tCtBFTable = new CtBFTable(syncRoute.getStenantCode(),syncRoute.getsAccountId(),syncRoute.getsEntityKey());
                Map<String,CtBillEntryInfo> ctBillEntryInfoMap = ctBfRowMap.get(tCtBFTable);
                if(MapUtils.isEmpty(ctBillEntryInfoMap)){
                    continue;
                }

                CtEntryLkUpReq ctLkUpQueryArgs = new CtEntryLkUpReq();
                ctLkUpQueryArgs.settTenantCode(syncRoute.getStenantCode());
                ctLkUpQueryArgs.settAccountId(syncRoute.getsAccountId());
                ctLkUpQueryArgs.settEntityKey(syncRoute.getsEntityKey());
                // The raised level is forwarded so the next upstream tenant can stop at the limit.
                ctLkUpQueryArgs.setLevel(level);
                List<CtBillEntryInfo> ctBillEntryInfos = new ArrayList<>(ctBillEntryInfoMap.values());
                ctLkUpQueryArgs.setCtEntityEntryInfos(getCtEntityEntryInfos(ctBillEntryInfos));
                ctLkUpQueryArgs.setAllNodeData(allNodeData);
                // Posted to the route's source tenant, as on the first upstream hop.
                String result = CtBotpApiUtils.post(syncRoute.getStenantCode(), syncRoute.getsAccountId(),CtApiUrlEnum.GETCTENTRYLKUP, SerializationUtils.toJsonString(ctLkUpQueryArgs));
                if(StringUtils.isBlank(result)){
                    log.debug("执行上查OpenApi时返回的结果为空，请检查上游租户系统是否异常。");
                    continue;
                }
                Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
                CtEntryLkUpRes ctBillLkUpRes = JSON.parseObject(JSON.toJSONString(openApiResult.get("data")),CtEntryLkUpRes.class);
                List<CtBFRow> ctBFRows = ctBillLkUpRes.getCtBFRowList();
                if(CollectionUtils.isNotEmpty(ctBFRows)){
                    allRows.addAll(ctBFRows);
                }
            }
        }

        // Local and remote rows are returned together to the caller one hop back.
        CtEntryLkUpRes ctEntryLkUpRes = new CtEntryLkUpRes();
        ctEntryLkUpRes.setCtBFRowList(allRows);
        return ctEntryLkUpRes;
    }



    public static List<CtBFRow> loadEntryLinkUpRowsDirt(CtEntryLkUpQueryArgs ctEntryLkUpQueryArgs){
        CtBusinessFlowEntryDataService service = new CtBusinessFlowEntryDataService();
        // Upstream dirty rows come only from the local data service. No routes are queried.
        List<CtBFRow> allRows = service.loadCtEntryLinkUpDirt(ctEntryLkUpQueryArgs);
        return allRows;
    }



    /**
     * Builds one table info entry but appends it only when the tenant and account match the
     * current request. Otherwise the list is left unchanged.
     */
    private static void addCtTableInfo(String tenantCode, String accountId, String entityNumber, List<CtTableInfoRes> ctTableInfoResList) {
        CtTableInfoRes ctTableInfoRes = new CtTableInfoRes();
        ctTableInfoRes.setTenantId(tenantCode);
        ctTableInfoRes.setAccountId(accountId);
        ctTableInfoRes.setMainEntityKey(entityNumber);

        // Names come from the local metadata cache, so only local entities can be resolved.
        if(tenantCode.equals(RequestContext.get().getTenantId()) && accountId.equals(RequestContext.get().getAccountId())){
            //只获取当前租户的单据名称
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            ctTableInfoRes.setName(mainEntityType.getDisplayName().getLocaleValue());
            ctTableInfoResList.add(ctTableInfoRes);
        }
    }
}
