/*
 * Traces links between bills across tenants and accounts, both downstream and upstream. Each query
 * first reads the links stored locally. It then groups the bill ids it found by tenant, account
 * and entity, asks CtBotpRouteManage for the sync routes that touch those groups, and posts a
 * request to the other tenant for every route that crosses a tenant or account. The ForApi methods
 * answer those posts: they add one hop to the level, stop past CtLevelService.getLevel(), run the
 * same row query locally and attach entity names, so a chain of tenants is walked one hop per
 * call. Rows from all replies are merged into one list, and blank entity names are then filled
 * from names sent back by the remote side or, for rows of the current tenant and account, from
 * local metadata.
 */
package kd.bos.service.ctbotp.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.CtBusinessFlowDataService;
import kd.bos.ctbotp.CtLookPreventCycleServiceForCt;
import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.apiparam.CtGetEntityInfoReq;
import kd.bos.entity.ctbotp.apiparam.CtLkDownQueryReq;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkDownRes;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkUpRes;
import kd.bos.entity.ctbotp.apiresponse.CtEntityInfo;
import kd.bos.entity.ctbotp.apiresponse.CtGetEntityInfoRes;
import kd.bos.entity.ctbotp.apiresponse.CtTableInfoRes;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.link.CtLkUpQueryArgs;
import kd.bos.entity.ctbotp.link.CtLookTenantNodeData;
import kd.bos.entity.ctbotp.runtime.CtBFRow;
import kd.bos.entity.ctbotp.runtime.CtBFRowId;
import kd.bos.entity.ctbotp.runtime.CtBFTable;
import kd.bos.entity.ctbotp.sync.SyncRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.save.lk.CtBotpRouteManage;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 企业互联 跨企业 服务类
 */
public class CtBillLkQueryService {

    /**
     * Shared by every query path; serialized rows and tables are logged at info level, and a
     * failure to serialize them is logged as an error instead of being thrown.
     */
    private static Log log = LogFactory.getLog(CtBillLkQueryService.class);

    /**
     * 查询跨租户下查
     */
    public static List<CtBFRow> loadBillLinkDownRowsFull(String sTenantCode, String sAccountId, String entityNumber, Long[] billIds, int level) {
        // Entry point for a downstream query that starts here: the hop count begins at 0 and a new
        // empty node list means no tenant has been visited yet.
        return loadBillLinkDownRowsFull(sTenantCode, sAccountId, entityNumber, billIds, 0, new ArrayList<>());
    }

    /**
     * 查询跨租户下查
     */
    public static List<CtBFRow> loadBillLinkDownRowsFull(String sTenantCode, String sAccountId, String entityNumber, Long[] billIds, int level, List<CtLookTenantNodeData> allNodeData) {
        // Only local link rows come from this service; rows from other tenants are added later
        // from the replies to the posted requests.
        CtBusinessFlowDataService service = new CtBusinessFlowDataService();

        //防循环引用剔除层级
        CtBFTable ctBFTable = new CtBFTable(sTenantCode, sAccountId, entityNumber);
        // The starting table and ids are handed to addNodeData together with the shared
        // allNodeData list, and only the returned id set is used from here on. When that set is
        // empty the method returns an empty list without querying locally or calling any other
        // tenant.
        Set<Long> preDownIdSet = CtLookPreventCycleServiceForCt.addNodeData(allNodeData, ctBFTable, Arrays.stream(billIds).collect(Collectors.toSet()));
        List<CtBFRow> allRows = new ArrayList<>(16);
        if (CollectionUtils.isEmpty(preDownIdSet)) {
            return allRows;
        }

        // Local downstream rows for the remaining ids; every later step appends to this same list,
        // so rows from other tenants always follow the local ones in the result.
        allRows = service.loadCtBillLinkDownRows(sTenantCode, sAccountId, entityNumber, preDownIdSet.toArray(new Long[0]), false);
        // The log call is wrapped so that a serialization error can only produce an error log line
        // and never stops the query.
        try {
            log.info("租户内下查返回结果：" + SerializationUtils.toJsonString(allRows));
        } catch (Exception e) {
            log.error(e);
        }
        Map<CtBFTable, List<Long>> ctBfRowMap = new HashMap<>();//存储调API查询实体及对应单据ID
        Map<CtBFTable, String> ctTableNameMap = new HashMap<>();  //存储调API查询到的实体名称
        // Seeding the starting table means its ids can match a route even when no local link row
        // exists. Without this seed, a bill whose only links lie in other tenants would leave the
        // map empty and find no route.
        ctBfRowMap.put(ctBFTable, new ArrayList<>(preDownIdSet));
        // Each row adds both of its ends to the map: the target table gets the row's bill id and
        // the source table gets the source bill id, and an id already in the list is not added
        // again. Example: rows 10→21 and 10→22 with source table S and one target table T leave S
        // holding [10] and T holding [21, 22]. If S is the seeded starting table, its seeded ids
        // stay and 10 is added only if it is not already there.
        for (CtBFRow ctBFRow : allRows) {
            CtBFTable tCtBFTable = new CtBFTable(ctBFRow.getId().getTenantId(), ctBFRow.getId().getAccountId(), ctBFRow.getId().getMainEntityKey());
            CtBFTable sCtBFTable = new CtBFTable(ctBFRow.getSId().getTenantId(), ctBFRow.getSId().getAccountId(), ctBFRow.getSId().getMainEntityKey());
            if (ctBfRowMap.containsKey(tCtBFTable)) {
                List<Long> idList = ctBfRowMap.get(tCtBFTable);
                if (!idList.contains(ctBFRow.getId().getBillId())) {
                    idList.add(ctBFRow.getId().getBillId());
                    ctBfRowMap.put(tCtBFTable, idList);
                }
            } else {
                List<Long> idList = new ArrayList<>();
                idList.add(ctBFRow.getId().getBillId());
                ctBfRowMap.put(tCtBFTable, idList);
            }
            if (ctBfRowMap.containsKey(sCtBFTable)) {
                List<Long> idList = ctBfRowMap.get(sCtBFTable);
                if (!idList.contains(ctBFRow.getSId().getBillId())) {
                    idList.add(ctBFRow.getSId().getBillId());
                    ctBfRowMap.put(sCtBFTable, idList);
                }
            } else {
                List<Long> idList = new ArrayList<>();
                idList.add(ctBFRow.getSId().getBillId());
                ctBfRowMap.put(sCtBFTable, idList);
            }
        }
        if (MapUtils.isEmpty(ctBfRowMap)) {
            log.info("ctBfRowMap为空");
        }

        if (MapUtils.isNotEmpty(ctBfRowMap)) {
            // 1. 查询匹配的下游同步规则列表
            List<SyncRoute> syncRoutes = CtBotpRouteManage.getBillSyncRouteDownBatch(ctBfRowMap);
            // 2. 匹配执行相应单据的 api 查询
            for (SyncRoute syncRoute : syncRoutes) {

                //同租户并且同账套不需要调用API
                if (syncRoute.getStenantCode().equals(syncRoute.getTtenantCode()) && syncRoute.getsAccountId().equals(syncRoute.gettAccountId())) {
                    continue;
                }
                // 3. 执行单据的 api 查询
                CtBFTable tCtBFTable = new CtBFTable(syncRoute.getStenantCode(), syncRoute.getsAccountId(), syncRoute.getsEntityKey());
                // Ids are looked up by the route's source side, so a route is skipped when its
                // source table never reached the map, either as the seed or as an end of a local
                // row.
                List<Long> ids = ctBfRowMap.get(tCtBFTable);
                if (CollectionUtils.isEmpty(ids)) {
                    continue;
                }
                // The request carries the route's source table and the grouped ids. The receiving
                // tenant uses these as the starting bills of its own downstream query.
                CtLkDownQueryReq ctLkDownQueryReq = new CtLkDownQueryReq();
                ctLkDownQueryReq.setsTenantCode(syncRoute.getStenantCode());
                ctLkDownQueryReq.setsAccountId(syncRoute.getsAccountId());
                ctLkDownQueryReq.setsEntityKey(syncRoute.getsEntityKey());
                ctLkDownQueryReq.setsBillIds(ids);
                // FALSE sends the receiving side through loadBillLinkDownRowsFull instead of
                // getCtBillLkDownDirtForApi, so the full query repeats there and can reach further
                // tenants.
                ctLkDownQueryReq.setOnlyDirtTarget(Boolean.FALSE);

                // The current level and the node list travel with the request. The receiving side
                // adds one hop to the level and checks it against CtLevelService.getLevel(), which
                // limits how far the chain of posts can go.
                ctLkDownQueryReq.setLevel(level);
                ctLkDownQueryReq.setAllNodeData(allNodeData);
                // Sent to the route's target tenant and account. The reply is parsed as
                // CtBillLkDownRes, the same type that loadBillLinkDownForApi returns.
                String result = CtBotpApiUtils.post(syncRoute.getTtenantCode(), syncRoute.gettAccountId(), CtApiUrlEnum.GETCTBILLLKDOWN, SerializationUtils.toJsonString(ctLkDownQueryReq));
                // A blank reply only skips this route; the rows already gathered and the remaining
                // routes are still processed.
                if (StringUtils.isBlank(result)) {
                    try {
                        log.info("执行下查OpenApi时返回的结果为空，请检查下游租户系统是否异常。");
                    } catch (Exception e) {
                        log.error(e);
                    }
                    continue;
                }
                // Only the data entry of the reply is used: it is serialized back to JSON with
                // fastjson and bound to CtBillLkDownRes.
                Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
                CtBillLkDownRes ctBillLkDownRes = JSON.parseObject(JSON.toJSONString(openApiResult.get("data")), CtBillLkDownRes.class);
                List<CtBFRow> ctBFRows = ctBillLkDownRes.getCtBFRowList();
                try {
                    log.info("api返回结果allRows:" + SerializationUtils.toJsonString(ctBFRows));
                } catch (Exception e) {
                    log.error(e);
                }
                // Table names sent by the remote side are kept per tenant, account and entity. If
                // a later reply names the same table, its name replaces the earlier one.
                if (CollectionUtils.isNotEmpty(ctBillLkDownRes.getCtTableInfos())) {
                    for (CtTableInfoRes ctTableInfoRes : ctBillLkDownRes.getCtTableInfos()) {
                        CtBFTable ctTable = new CtBFTable(ctTableInfoRes.getTenantId(), ctTableInfoRes.getAccountId(), ctTableInfoRes.getMainEntityKey());
                        ctTableNameMap.put(ctTable, ctTableInfoRes.getName());
                    }
                }
                // Rows from the remote side are appended as they are, without removing rows that
                // are already in the list.
                if (CollectionUtils.isNotEmpty(ctBFRows)) {
                    allRows.addAll(ctBFRows);
                }
            }
        }
        // 赋值表名称
        for (CtBFRow ctBFRow : allRows) {
            CtBFTable ctTable = new CtBFTable(ctBFRow.getId().getTenantId(), ctBFRow.getId().getAccountId(), ctBFRow.getId().getMainEntityKey());
            if (MapUtils.isNotEmpty(ctTableNameMap) && ctTableNameMap.containsKey(ctTable)) {
                ctBFRow.getId().setMainEntityName(ctTableNameMap.get(ctTable));
            }
            if (StringUtils.isBlank(ctBFRow.getId().getMainEntityName()) && ctBFRow.getId().getTenantId().equals(RequestContext.get().getTenantId()) && ctBFRow.getId().getAccountId().equals(RequestContext.get().getAccountId())) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctBFRow.getId().getMainEntityKey());
                String name = mainEntityType.getDisplayName().getLocaleValue();
                ctBFRow.getId().setMainEntityName(name);
            }
            if (StringUtils.isBlank(ctBFRow.getSId().getMainEntityName()) && ctBFRow.getSId().getTenantId().equals(RequestContext.get().getTenantId()) && ctBFRow.getSId().getAccountId().equals(RequestContext.get().getAccountId())) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctBFRow.getSId().getMainEntityKey());
                String name = mainEntityType.getDisplayName().getLocaleValue();
                ctBFRow.getSId().setMainEntityName(name);
            }
        }
        try {
            // The final merged list is logged once, after naming, so the log shows the names the
            // caller will receive.
            log.info("allRows:" + SerializationUtils.toJsonString(allRows));
        } catch (Exception e) {
            log.error(e);
        }
        return allRows;
    }

    /**
     * 查询跨租户下查脏数据
     */
    public static List<CtBFRow> loadBillLinkDownDirt(String sTenantCode, String sAccountId, String entityNumber, Long[] billIds) {
        // Dirt variant of the downstream query. It does no cycle check and uses no hop level, it
        // reads local rows through two CtBusinessFlowDataService calls, and it sends only the
        // caller's ids to other tenants.
        CtBusinessFlowDataService service = new CtBusinessFlowDataService();
        List<CtBFRow> allRows = new ArrayList<>();
        // The local downstream rows with the flag set to true are added first, then the tenant
        // dirt links for the same ids; a null or empty result from either call is simply not
        // added.
        List<CtBFRow> rows = service.loadBillLinkDown(sTenantCode, sAccountId, entityNumber, billIds, true);
        if (CollectionUtils.isNotEmpty(rows)) {
            allRows.addAll(rows);
        }
        List<CtBFRow> ctRows = service.getTenantDirtBillLkDown(sTenantCode, sAccountId, entityNumber, Arrays.asList(billIds));
        if (CollectionUtils.isNotEmpty(ctRows)) {
            allRows.addAll(ctRows);
        }

        Map<CtBFTable, List<Long>> ctBfRowMap = new HashMap<>();//存储调API查询实体及对应单据ID
        Map<CtBFTable, String> ctTableNameMap = new HashMap<>();  //存储调API查询到的实体名称
        CtBFTable ctBFTable = new CtBFTable(sTenantCode, sAccountId, entityNumber);
        // Only the starting table is put in the map, so routes and remote calls depend on the
        // caller's ids alone and never on tables reached through the local rows.
        ctBfRowMap.put(ctBFTable, new ArrayList<>(Arrays.asList(billIds)));

        if (MapUtils.isEmpty(ctBfRowMap)) {
            log.info("ctBfRowMap为空");
        }
        if (MapUtils.isNotEmpty(ctBfRowMap)) {
            // 1. 查询匹配的下游同步规则列表
            List<SyncRoute> syncRoutes = CtBotpRouteManage.getBillSyncRouteDownBatch(ctBfRowMap);
            // 2. 匹配执行相应单据的 api 查询
            for (SyncRoute syncRoute : syncRoutes) {

                //同租户并且同账套不需要调用API
                if (syncRoute.getStenantCode().equals(syncRoute.getTtenantCode()) && syncRoute.getsAccountId().equals(syncRoute.gettAccountId())) {
                    continue;
                }
                // 3. 执行单据的 api 查询
                CtBFTable tCtBFTable = new CtBFTable(syncRoute.getStenantCode(), syncRoute.getsAccountId(), syncRoute.getsEntityKey());
                List<Long> ids = ctBfRowMap.get(tCtBFTable);
                if (CollectionUtils.isEmpty(ids)) {
                    continue;
                }
                CtLkDownQueryReq ctLkDownQueryReq = new CtLkDownQueryReq();
                ctLkDownQueryReq.setsTenantCode(syncRoute.getStenantCode());
                ctLkDownQueryReq.setsAccountId(syncRoute.getsAccountId());
                ctLkDownQueryReq.setsEntityKey(syncRoute.getsEntityKey());
                ctLkDownQueryReq.setsBillIds(ids);
                // TRUE makes the receiving side answer through getCtBillLkDownDirtForApi, which
                // reads stored links and posts nothing further. No level or node list is set on
                // this request.
                ctLkDownQueryReq.setOnlyDirtTarget(Boolean.TRUE);

                // As in the full query, the request goes to the route's target tenant, and a blank
                // reply skips only this route.
                String result = CtBotpApiUtils.post(syncRoute.getTtenantCode(), syncRoute.gettAccountId(), CtApiUrlEnum.GETCTBILLLKDOWN, SerializationUtils.toJsonString(ctLkDownQueryReq));
                if (StringUtils.isBlank(result)) {
                    try {
                        log.info("执行下查OpenApi时返回的结果为空，请检查下游租户系统是否异常。");
                    } catch (Exception e) {
                        log.error(e);
                    }
                    continue;
                }
                Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
                CtBillLkDownRes ctBillLkDownRes = JSON.parseObject(JSON.toJSONString(openApiResult.get("data")), CtBillLkDownRes.class);
                List<CtBFRow> ctBFRows = ctBillLkDownRes.getCtBFRowList();
                try {
                    log.info("api返回结果allRows:" + SerializationUtils.toJsonString(ctBFRows));
                } catch (Exception e) {
                    log.error(e);
                }
                if (CollectionUtils.isNotEmpty(ctBillLkDownRes.getCtTableInfos())) {
                    for (CtTableInfoRes ctTableInfoRes : ctBillLkDownRes.getCtTableInfos()) {
                        CtBFTable ctTable = new CtBFTable(ctTableInfoRes.getTenantId(), ctTableInfoRes.getAccountId(), ctTableInfoRes.getMainEntityKey());
                        ctTableNameMap.put(ctTable, ctTableInfoRes.getName());
                    }
                }
                if (CollectionUtils.isNotEmpty(ctBFRows)) {
                    allRows.addAll(ctBFRows);
                }
            }
        }
        // 赋值表名称
        for (CtBFRow ctBFRow : allRows) {
            CtBFTable ctTable = new CtBFTable(ctBFRow.getId().getTenantId(), ctBFRow.getId().getAccountId(), ctBFRow.getId().getMainEntityKey());
            if (MapUtils.isNotEmpty(ctTableNameMap) && ctTableNameMap.containsKey(ctTable)) {
                ctBFRow.getId().setMainEntityName(ctTableNameMap.get(ctTable));
            }
            if (StringUtils.isBlank(ctBFRow.getId().getMainEntityName()) && ctBFRow.getId().getTenantId().equals(RequestContext.get().getTenantId()) && ctBFRow.getId().getAccountId().equals(RequestContext.get().getAccountId())) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctBFRow.getId().getMainEntityKey());
                String name = mainEntityType.getDisplayName().getLocaleValue();
                ctBFRow.getId().setMainEntityName(name);
            }
            if (StringUtils.isBlank(ctBFRow.getSId().getMainEntityName()) && ctBFRow.getSId().getTenantId().equals(RequestContext.get().getTenantId()) && ctBFRow.getSId().getAccountId().equals(RequestContext.get().getAccountId())) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctBFRow.getSId().getMainEntityKey());
                String name = mainEntityType.getDisplayName().getLocaleValue();
                ctBFRow.getSId().setMainEntityName(name);
            }
        }
        try {
            log.info("allRows:" + SerializationUtils.toJsonString(allRows));
        } catch (Exception e) {
            log.error(e);
        }
        return allRows;
    }

    /**
     * OpenApi - 根据下游平台信息获取下查告警跨租户数据
     */
    private static List<CtBFRow> getCtBillLkDownDirtForApi(String sTenantCode, String sAccountId, String entityNumber, Long[] billIds) {
        // Answers dirt downstream requests on the receiving tenant. Stored cross-tenant dirt links
        // for the given source bills are read through CtBillLinkService, and each link becomes one
        // CtBFRow whose SId is the link's source and whose Id is its target. A null or empty link
        // list gives an empty row list.
        List<CtBFRow> ctBFRows = new ArrayList<>(8);

        CtLkDownQueryArgs args = new CtLkDownQueryArgs();
        args.setsTenantCode(sTenantCode);
        args.setsAccountId(sAccountId);
        args.setsEntityKey(entityNumber);
        args.setsBillIds(Arrays.asList(billIds));

        List<CtBillLk> ctBillLkList = CtBillLinkService.getCtDirtBillLkDown(args);
        if (CollectionUtils.isEmpty(ctBillLkList)) {
            return ctBFRows;
        }

        for (CtBillLk ctBillLk : ctBillLkList) {
            // 源关联
            CtBFRowId sRowId = new CtBFRowId(ctBillLk.getsTenantCode(), ctBillLk.getsAccountId(), ctBillLk.getSTableId(), ctBillLk.getSBillId(), ctBillLk.getSTableId(), ctBillLk.getSBillId());
            sRowId.setMainEntityKey(ctBillLk.getsEntityKey());
            if (sRowId.getTenantId().equals(RequestContext.get().getTenantId()) && sRowId.getAccountId().equals(RequestContext.get().getAccountId())) {
                sRowId.setMainEntityName(EntityMetadataCache.getDataEntityType(ctBillLk.getsEntityKey()).getDisplayName().getLocaleValue());
            }

            // 目标关联
            CtBFRowId rowId = new CtBFRowId(ctBillLk.gettTenantCode(), ctBillLk.gettAccountId(), ctBillLk.getTTableId(), ctBillLk.getTBillId(), ctBillLk.getTTableId(), ctBillLk.getTBillId());
            rowId.setMainEntityKey(ctBillLk.gettEntityKey());
            if (rowId.getTenantId().equals(RequestContext.get().getTenantId()) && rowId.getAccountId().equals(RequestContext.get().getAccountId())) {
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
     * Unpacks an incoming downstream request and passes its level and node list to the private
     * overload, which adds one hop. sBillIds must not be null, and onlyDirtTarget must not be null
     * because it is unboxed into a boolean.
     */
    public static CtBillLkDownRes loadBillLinkDownForApi(CtLkDownQueryReq ctLkDownQueryReq) {
        String sTenantCode = ctLkDownQueryReq.getsTenantCode();
        String sAccountId = ctLkDownQueryReq.getsAccountId();
        String sEntityKey = ctLkDownQueryReq.getsEntityKey();
        List<Long> sBillIds = ctLkDownQueryReq.getsBillIds();
        Boolean onlyDirtTarget = ctLkDownQueryReq.getOnlyDirtTarget();
        return loadBillLinkDownForApi(sTenantCode, sAccountId, sEntityKey, sBillIds.toArray(new Long[0]), onlyDirtTarget, ctLkDownQueryReq.getLevel(), ctLkDownQueryReq.getAllNodeData());
    }

    /**
     * 根据下游平台信息获取下查跨租户数据
     * 多租户批量 - 下查
     *
     * @param onlyDirtTarget 是否只查询最新引用关系
     */
    @Deprecated
    public static CtBillLkDownRes loadBillLinkDownForApi(String sTenantCode, String sAccountId, String entityNumber, Long[] billIds, boolean onlyDirtTarget) {
        // Starts as a first hop: level 0 becomes 1 inside the overload, and the node list starts
        // empty.
        return loadBillLinkDownForApi(sTenantCode, sAccountId, entityNumber, billIds, onlyDirtTarget, 0, new ArrayList<>(16));
    }

    /**
     * 根据下游平台信息获取下查跨租户数据
     * 多租户批量 - 下查
     *
     * @param onlyDirtTarget 是否只查询最新引用关系
     */
    private static CtBillLkDownRes loadBillLinkDownForApi(String sTenantCode, String sAccountId, String entityNumber, Long[] billIds, boolean onlyDirtTarget, int level, List<CtLookTenantNodeData> allNodeData) {
        // Each call counts one hop before it queries anything. Example: if
        // CtLevelService.getLevel() returns 3, a request that arrives with level 2 runs at level
        // 3. A request that arrives with level 3 becomes 4 and gets a new CtBillLkDownRes with
        // nothing set.
        level += 1;
        CtBillLkDownRes ctBillLkDownRes = new CtBillLkDownRes();
        if (level > CtLevelService.getLevel()) {
            return ctBillLkDownRes;
        }

        List<CtBFRow> ctBFRows = null;
        // Dirt requests read the stored links and stop there. Full requests run
        // loadBillLinkDownRowsFull with the new level, and that call can itself post to further
        // tenants.
        if (onlyDirtTarget) {
            ctBFRows = getCtBillLkDownDirtForApi(sTenantCode, sAccountId, entityNumber, billIds);
        } else {
            ctBFRows = loadBillLinkDownRowsFull(sTenantCode, sAccountId, entityNumber, billIds, level, allNodeData);
        }
        ctBillLkDownRes.setCtBFRowList(ctBFRows);

        List<CtTableInfoRes> ctTableInfoResList = new ArrayList<>(16);
        // The requested source table is described first, but only when it belongs to this tenant
        // and account, as addCtTableInfo requires.
        addCtTableInfo(sTenantCode, sAccountId, entityNumber, ctTableInfoResList);

        Map<String, String> nameMap = new HashMap<>(16);
        // At most one more table info is added. The loop ends after the first row whose target end
        // is in the current tenant and account, and it records that row's target entity key and
        // display name. nameMap only serves to stop the loop.
        for (CtBFRow ctBFRow : ctBFRows) {
            if (MapUtils.isNotEmpty(nameMap)) {
                break;
            }
            if (ctBFRow.getId().getTenantId().equals(RequestContext.get().getTenantId()) && ctBFRow.getId().getAccountId().equals(RequestContext.get().getAccountId())) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctBFRow.getId().getMainEntityKey());
                String name = mainEntityType.getDisplayName().getLocaleValue();
                nameMap.put(entityNumber, name);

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
     * Unpacks an incoming upstream request; tBillIds must not be null, and the level and node list
     * are passed on for the hop check.
     */
    public static CtBillLkUpRes loadBillLinkUpFullForApi(CtLkUpQueryArgs ctLkUpQueryArgs) {
        String tTenantCode = ctLkUpQueryArgs.gettTenantCode();
        String tAccountId = ctLkUpQueryArgs.gettAccountId();
        String tEntityKey = ctLkUpQueryArgs.gettEntityKey();
        List<Long> tBillIds = ctLkUpQueryArgs.gettBillIds();
        return loadBillLinkUpFullForApi(tTenantCode, tAccountId, tEntityKey, tBillIds.toArray(new Long[0]), ctLkUpQueryArgs.getLevel(), ctLkUpQueryArgs.getAllNodeData());
    }

    /**
     * OpenApi - 根据下游平台信息获取上查跨租户数据
     *
     * @param tTenantCode  下查下游(目标)租户id
     * @param tAccountId   下查下游帐套id
     * @param entityNumber 下查下游单据类型
     * @param billIds      下查下游单据内码
     */
    @Deprecated
    public static CtBillLkUpRes loadBillLinkUpFullForApi(String tTenantCode, String tAccountId, String entityNumber, Long[] billIds) {
        // Starts as a first hop, with level 0 and an empty node list.
        return loadBillLinkUpFullForApi(tTenantCode, tAccountId, entityNumber, billIds, 0, new ArrayList<>(16));
    }

    public static CtBillLkUpRes loadBillLinkUpFullForApi(String tTenantCode, String tAccountId, String entityNumber, Long[] billIds, int level, List<CtLookTenantNodeData> allNodeData) {
        // The same hop limit as the downstream path: the level is raised by one, and a value above
        // CtLevelService.getLevel() returns a new CtBillLkUpRes with no rows and no table infos.
        level += 1;
        CtBillLkUpRes ctBillLkUpRes = new CtBillLkUpRes();
        if (level > CtLevelService.getLevel()) {
            return ctBillLkUpRes;
        }
        // Runs the full upstream query with the new level; that query can post to the tenants of
        // further sources.
        List<CtBFRow> ctBFRows = loadBillLinkUpRowsFull(tTenantCode, tAccountId, entityNumber, billIds, level, allNodeData);
        ctBillLkUpRes.setCtBFRowList(ctBFRows);

        List<CtTableInfoRes> ctTableInfoResList = new ArrayList<>(16);
        addCtTableInfo(tTenantCode, tAccountId, entityNumber, ctTableInfoResList);

        Map<String, String> nameMap = new HashMap<>(16);
        // Unlike the downstream version, a row is taken only when its target end is in the current
        // tenant and account and its entity key equals the requested entityNumber. The first such
        // row ends the loop.
        for (CtBFRow ctBFRow : ctBFRows) {
            if (MapUtils.isNotEmpty(nameMap)) {
                break;
            }
            if (ctBFRow.getId().getTenantId().equals(RequestContext.get().getTenantId()) && ctBFRow.getId().getAccountId().equals(RequestContext.get().getAccountId()) && ctBFRow.getId().getMainEntityKey().equals(entityNumber)) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctBFRow.getId().getMainEntityKey());
                String name = mainEntityType.getDisplayName().getLocaleValue();
                nameMap.put(entityNumber, name);

                CtTableInfoRes ctTableInfoRes = new CtTableInfoRes();
                ctTableInfoRes.setTenantId(ctBFRow.getId().getTenantId());
                ctTableInfoRes.setAccountId(ctBFRow.getId().getAccountId());
                ctTableInfoRes.setMainEntityKey(ctBFRow.getId().getMainEntityKey());
                ctTableInfoRes.setName(name);
                ctTableInfoResList.add(ctTableInfoRes);
            }
        }
        ctBillLkUpRes.setCtTableInfos(ctTableInfoResList);
        return ctBillLkUpRes;
    }

    /**
     * Returns only the description of the given entity. The list is empty whenever the tenant and
     * account differ from those of the current request context.
     */
    public static CtBillLkUpRes getEntityNameForApi(String tTenantCode, String tAccountId, String entityNumber) {
        CtBillLkUpRes ctBillLkUpRes = new CtBillLkUpRes();
        List<CtTableInfoRes> ctTableInfoResList = new ArrayList<>(16);
        addCtTableInfo(tTenantCode, tAccountId, entityNumber, ctTableInfoResList);
        ctBillLkUpRes.setCtTableInfos(ctTableInfoResList);
        return ctBillLkUpRes;
    }

    /**
     * 查询跨租户上查
     */
    public static List<CtBFRow> loadBillLinkUpRowsFull(String tTenantCode, String tAccountId, String entityNumber, Long[] billIds) {
        // Starts a new upstream traversal with hop count 0 and an empty node list.
        return loadBillLinkUpRowsFull(tTenantCode, tAccountId, entityNumber, billIds, 0, new ArrayList<>(16));
    }

    /**
     * 查询跨租户上查
     */
    public static List<CtBFRow> loadBillLinkUpRowsFull(String tTenantCode, String tAccountId, String entityNumber, Long[] billIds, int level, List<CtLookTenantNodeData> allNodeData) {
        //防循环引用剔除层级
        CtBusinessFlowDataService service = new CtBusinessFlowDataService();
        CtBFTable ctBFTable = new CtBFTable(tTenantCode, tAccountId, entityNumber);
        // The starting table and ids go to addNodeData with the shared node list, and only the
        // returned set is used for the local query and for the seed below.
        Set<Long> preIdSet = CtLookPreventCycleServiceForCt.addNodeData(allNodeData, ctBFTable, Arrays.stream(billIds).collect(Collectors.toSet()));

        // Local upstream rows for the remaining ids; the rows from other tenants' replies are
        // appended to this list later.
        List<CtBFRow> allRows = service.loadCtBillLinkUpRows(tTenantCode, tAccountId, entityNumber, preIdSet.toArray(new Long[0]), false);
        Map<CtBFTable, List<Long>> ctBfRowMap = new HashMap<>();//存储调API查询实体及对应单据ID
        Map<CtBFTable, String> ctTableNameMap = new HashMap<>();  //存储调API查询到的实体名称

        // The seed lets the starting ids match a route even when no local link exists. Every row
        // then adds its target and source bill ids under their tables, skipping ids that are
        // already listed, just as in the downstream query.
        ctBfRowMap.put(ctBFTable, new ArrayList<>(preIdSet));
        for (CtBFRow ctBFRow : allRows) {
            CtBFTable tCtBFTable = new CtBFTable(ctBFRow.getId().getTenantId(), ctBFRow.getId().getAccountId(), ctBFRow.getId().getMainEntityKey());
            CtBFTable sCtBFTable = new CtBFTable(ctBFRow.getSId().getTenantId(), ctBFRow.getSId().getAccountId(), ctBFRow.getSId().getMainEntityKey());
            if (ctBfRowMap.containsKey(tCtBFTable)) {
                List<Long> idList = ctBfRowMap.get(tCtBFTable);
                if (!idList.contains(ctBFRow.getId().getBillId())) {
                    idList.add(ctBFRow.getId().getBillId());
                    ctBfRowMap.put(tCtBFTable, idList);
                }
            } else {
                List<Long> idList = new ArrayList<>();
                idList.add(ctBFRow.getId().getBillId());
                ctBfRowMap.put(tCtBFTable, idList);
            }
            if (ctBfRowMap.containsKey(sCtBFTable)) {
                List<Long> idList = ctBfRowMap.get(sCtBFTable);
                if (!idList.contains(ctBFRow.getSId().getBillId())) {
                    idList.add(ctBFRow.getSId().getBillId());
                    ctBfRowMap.put(sCtBFTable, idList);
                }
            } else {
                List<Long> idList = new ArrayList<>();
                idList.add(ctBFRow.getSId().getBillId());
                ctBfRowMap.put(sCtBFTable, idList);
            }
        }

        if (MapUtils.isNotEmpty(ctBfRowMap)) {
            // 1. 查询匹配的同步规则列表
            List<SyncRoute> syncRoutes = CtBotpRouteManage.getBillSyncRouteUpBatch(ctBfRowMap);
            // 2. 匹配执行相应单据的 api 查询
            for (SyncRoute syncRoute : syncRoutes) {

                //同租户并且同账套不需要调用API
                if (syncRoute.getStenantCode().equals(syncRoute.getTtenantCode()) && syncRoute.getsAccountId().equals(syncRoute.gettAccountId())) {
                    continue;
                }
                // 3. 执行单据的 api 查询
                CtBFTable tCtBFTable = new CtBFTable(syncRoute.getStenantCode(), syncRoute.getsAccountId(), syncRoute.getsEntityKey());
                // Ids are looked up by the route's source table; a route whose source table is not
                // in the map is skipped.
                List<Long> ids = ctBfRowMap.get(tCtBFTable);
                if (CollectionUtils.isEmpty(ids)) {
                    continue;
                }
                // For an upstream hop, the route's source table fills the target fields of the
                // request, and the request is posted to the route's source tenant and account.
                // That side then looks upward from those bills, and the level and node list travel
                // with it.
                CtLkUpQueryArgs ctLkUpQueryArgs = new CtLkUpQueryArgs();
                ctLkUpQueryArgs.settTenantCode(syncRoute.getStenantCode());
                ctLkUpQueryArgs.settAccountId(syncRoute.getsAccountId());
                ctLkUpQueryArgs.settEntityKey(syncRoute.getsEntityKey());
                ctLkUpQueryArgs.settBillIds(ids);
                ctLkUpQueryArgs.setLevel(level);
                ctLkUpQueryArgs.setAllNodeData(allNodeData);
                String result = CtBotpApiUtils.post(syncRoute.getStenantCode(), syncRoute.getsAccountId(), CtApiUrlEnum.GETCTBILLLKUP, SerializationUtils.toJsonString(ctLkUpQueryArgs));
                // A blank reply only skips this route, as in the downstream query.
                if (StringUtils.isBlank(result)) {
                    log.info("执行上查OpenApi时返回的结果为空，请检查上游租户系统是否异常。");
                    continue;
                }
                // The data entry of the reply is serialized back with fastjson and bound to
                // CtBillLkUpRes; its rows and table names are merged in the same way as for
                // downstream replies.
                Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
                CtBillLkUpRes ctBillLkUpRes = JSON.parseObject(JSON.toJSONString(openApiResult.get("data")), CtBillLkUpRes.class);
                List<CtBFRow> ctBFRows = ctBillLkUpRes.getCtBFRowList();

                if (CollectionUtils.isNotEmpty(ctBillLkUpRes.getCtTableInfos())) {
                    for (CtTableInfoRes ctTableInfoRes : ctBillLkUpRes.getCtTableInfos()) {
                        CtBFTable ctTable = new CtBFTable(ctTableInfoRes.getTenantId(), ctTableInfoRes.getAccountId(), ctTableInfoRes.getMainEntityKey());
                        ctTableNameMap.put(ctTable, ctTableInfoRes.getName());
                    }
                }
                if (CollectionUtils.isNotEmpty(ctBFRows)) {
                    allRows.addAll(ctBFRows);
                }
            }
        }
        try {
            // The collected remote names are logged before naming, which shows which tables the
            // replies described.
            log.info("上查返回实体信息：" + SerializationUtils.toJsonString(ctTableNameMap));
        } catch (Exception e) {
            log.error(e);
        }
        // 赋值表名称
        for (CtBFRow ctBFRow : allRows) {
            // Remote names are matched against the source end of each row here, the reverse of the
            // downstream query. Blank ends of the current tenant and account then fall back to
            // local metadata.
            CtBFTable ctTable = new CtBFTable(ctBFRow.getSId().getTenantId(), ctBFRow.getSId().getAccountId(), ctBFRow.getSId().getMainEntityKey());
            try {
                log.info("上查返回ctTable信息：" + SerializationUtils.toJsonString(ctTable));
            } catch (Exception e) {
                log.error(e);
            }
            if (MapUtils.isNotEmpty(ctTableNameMap) && ctTableNameMap.containsKey(ctTable)) {
                ctBFRow.getSId().setMainEntityName(ctTableNameMap.get(ctTable));
            }
            if (StringUtils.isBlank(ctBFRow.getId().getMainEntityName()) && ctBFRow.getId().getTenantId().equals(RequestContext.get().getTenantId()) && ctBFRow.getId().getAccountId().equals(RequestContext.get().getAccountId())) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctBFRow.getId().getMainEntityKey());
                String name = mainEntityType.getDisplayName().getLocaleValue();
                ctBFRow.getId().setMainEntityName(name);
            }
            if (StringUtils.isBlank(ctBFRow.getSId().getMainEntityName()) && ctBFRow.getSId().getTenantId().equals(RequestContext.get().getTenantId()) && ctBFRow.getSId().getAccountId().equals(RequestContext.get().getAccountId())) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctBFRow.getSId().getMainEntityKey());
                String name = mainEntityType.getDisplayName().getLocaleValue();
                ctBFRow.getSId().setMainEntityName(name);
            }
        }
        return allRows;
    }

    /**
     * 租户间引用关系查询
     */
    public static List<CtBFRow> loadBillLinkUpFullForCt(String sTenantCode, String sAccountId, String entityNumber, Long[] billIds) {
        // Makes one upstream request to the given tenant and account, with the caller's table in
        // the target fields and no level or node list set. It returns the reply's rows with names
        // filled in; there is no local query and no route lookup here.
        CtLkUpQueryArgs ctLkUpQueryArgs = new CtLkUpQueryArgs();
        ctLkUpQueryArgs.settTenantCode(sTenantCode);
        ctLkUpQueryArgs.settAccountId(sAccountId);
        ctLkUpQueryArgs.settEntityKey(entityNumber);
        ctLkUpQueryArgs.settBillIds(Arrays.asList(billIds));
        String result = CtBotpApiUtils.post(sTenantCode, sAccountId, CtApiUrlEnum.GETCTBILLLKUP, SerializationUtils.toJsonString(ctLkUpQueryArgs));
        Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
        CtBillLkUpRes ctBillLkUpRes = JSON.parseObject(JSON.toJSONString(openApiResult.get("data")), CtBillLkUpRes.class);
        List<CtBFRow> ctBFRows = ctBillLkUpRes.getCtBFRowList();

        Map<CtBFTable, String> ctTableNameMap = new HashMap<>();  //存储调API查询到的实体名称
        // Names from the reply are gathered before the empty check, so a reply with names but no
        // rows still returns an empty list.
        if (CollectionUtils.isNotEmpty(ctBillLkUpRes.getCtTableInfos())) {
            for (CtTableInfoRes ctTableInfoRes : ctBillLkUpRes.getCtTableInfos()) {
                CtBFTable ctTable = new CtBFTable(ctTableInfoRes.getTenantId(), ctTableInfoRes.getAccountId(), ctTableInfoRes.getMainEntityKey());
                ctTableNameMap.put(ctTable, ctTableInfoRes.getName());
            }
        }
        // A null or empty row list in the reply gives a new empty list.
        if (CollectionUtils.isEmpty(ctBFRows)) {
            return new ArrayList<>();
        }
        for (CtBFRow ctBFRow : ctBFRows) {
            CtBFTable ctTable = new CtBFTable(ctBFRow.getSId().getTenantId(), ctBFRow.getSId().getAccountId(), ctBFRow.getSId().getMainEntityKey());
            try {
                log.info("上查返回ctTable信息：" + SerializationUtils.toJsonString(ctTable));
            } catch (Exception e) {
                log.error(e);
            }
            if (MapUtils.isNotEmpty(ctTableNameMap) && ctTableNameMap.containsKey(ctTable)) {
                ctBFRow.getSId().setMainEntityName(ctTableNameMap.get(ctTable));
            }
            // The target end is named only from local metadata, and only when it belongs to the
            // current tenant and account; the source end can also take the name sent in the reply.
            if (StringUtils.isBlank(ctBFRow.getId().getMainEntityName()) && ctBFRow.getId().getTenantId().equals(RequestContext.get().getTenantId()) && ctBFRow.getId().getAccountId().equals(RequestContext.get().getAccountId())) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctBFRow.getId().getMainEntityKey());
                String name = mainEntityType.getDisplayName().getLocaleValue();
                ctBFRow.getId().setMainEntityName(name);
            }
            if (StringUtils.isBlank(ctBFRow.getSId().getMainEntityName()) && ctBFRow.getSId().getTenantId().equals(RequestContext.get().getTenantId()) && ctBFRow.getSId().getAccountId().equals(RequestContext.get().getAccountId())) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctBFRow.getSId().getMainEntityKey());
                String name = mainEntityType.getDisplayName().getLocaleValue();
                ctBFRow.getSId().setMainEntityName(name);
            }
        }

        return ctBFRows;
    }

    /**
     * 租户间引用关系查询 - 上查
     */
    public static List<CtBFRow> loadBillLinkUpRowsDirt(String tTenantCode, String tAccountId, String entityNumber, Long[] billIds) {
        // Dirt upstream query. It reads the local dirt rows, then for each cross-tenant route asks
        // the route's source tenant only for entity names. No rows from other tenants are added,
        // so the result is the local rows with names filled in.
        CtBusinessFlowDataService service = new CtBusinessFlowDataService();
        List<CtBFRow> allRows = service.loadCtBillLinkUpDirt(tTenantCode, tAccountId, entityNumber, billIds);

        Map<CtBFTable, List<Long>> ctBfRowMap = new HashMap<>();//存储调API查询实体及对应单据ID
        CtBFTable ctBFTable = new CtBFTable(tTenantCode, tAccountId, entityNumber);
        Map<CtBFTable, String> ctTableNameMap = new HashMap<>();  //存储调API查询到的实体名称
        // The caller's ids seed the map without a cycle check, and the ends of the local rows are
        // then added to it under the same duplicate rule as in the full queries.
        ctBfRowMap.put(ctBFTable, new ArrayList<>(Arrays.asList(billIds)));

        for (CtBFRow ctBFRow : allRows) {
            CtBFTable tCtBFTable = new CtBFTable(ctBFRow.getId().getTenantId(), ctBFRow.getId().getAccountId(), ctBFRow.getId().getMainEntityKey());
            CtBFTable sCtBFTable = new CtBFTable(ctBFRow.getSId().getTenantId(), ctBFRow.getSId().getAccountId(), ctBFRow.getSId().getMainEntityKey());
            if (ctBfRowMap.containsKey(tCtBFTable)) {
                List<Long> idList = ctBfRowMap.get(tCtBFTable);
                if (!idList.contains(ctBFRow.getId().getBillId())) {
                    idList.add(ctBFRow.getId().getBillId());
                    ctBfRowMap.put(tCtBFTable, idList);
                }
            } else {
                List<Long> idList = new ArrayList<>();
                idList.add(ctBFRow.getId().getBillId());
                ctBfRowMap.put(tCtBFTable, idList);
            }
            if (ctBfRowMap.containsKey(sCtBFTable)) {
                List<Long> idList = ctBfRowMap.get(sCtBFTable);
                if (!idList.contains(ctBFRow.getSId().getBillId())) {
                    idList.add(ctBFRow.getSId().getBillId());
                    ctBfRowMap.put(sCtBFTable, idList);
                }
            } else {
                List<Long> idList = new ArrayList<>();
                idList.add(ctBFRow.getSId().getBillId());
                ctBfRowMap.put(sCtBFTable, idList);
            }
        }
        if (MapUtils.isNotEmpty(ctBfRowMap)) {
            // 1. 查询匹配的同步规则列表
            List<SyncRoute> syncRoutes = CtBotpRouteManage.getBillSyncRouteUpBatch(ctBfRowMap);
            // 2. 匹配执行相应单据的 api 查询
            for (SyncRoute syncRoute : syncRoutes) {

                //同租户并且同账套不需要调用API
                if (syncRoute.getStenantCode().equals(syncRoute.getTtenantCode()) && syncRoute.getsAccountId().equals(syncRoute.gettAccountId())) {
                    continue;
                }
                // 3. 调用 api 查询实体信息
                CtBFTable tCtBFTable = new CtBFTable(syncRoute.getStenantCode(), syncRoute.getsAccountId(), syncRoute.getsEntityKey());
                List<Long> ids = ctBfRowMap.get(tCtBFTable);
                if (CollectionUtils.isEmpty(ids)) {
                    continue;
                }
                // Each request asks for the name of exactly one entity, the route's source entity,
                // and goes to the route's source tenant and account.
                CtGetEntityInfoReq ctGetEntityInfoReq = new CtGetEntityInfoReq();
                List<String> entityNumbers = new ArrayList<>(1);
                entityNumbers.add(syncRoute.getsEntityKey());
                ctGetEntityInfoReq.setEntityNumbers(entityNumbers);
                String result = CtBotpApiUtils.post(syncRoute.getStenantCode(), syncRoute.getsAccountId(), CtApiUrlEnum.GETENTITYINFOS, SerializationUtils.toJsonString(ctGetEntityInfoReq));
                Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
                CtGetEntityInfoRes ctGetEntityInfoRes = JSON.parseObject(JSON.toJSONString(openApiResult.get("data")), CtGetEntityInfoRes.class);

                // A reply with no data or no entity infos skips the route. The names are stored
                // under the route's source tenant and account together with each returned entity
                // number.
                if (ctGetEntityInfoRes == null || CollectionUtils.isEmpty(ctGetEntityInfoRes.getCtEntityInfos())) {
                    continue;
                }
                for (CtEntityInfo ctEntityInfo : ctGetEntityInfoRes.getCtEntityInfos()) {
                    CtBFTable ctTable = new CtBFTable(syncRoute.getStenantCode(), syncRoute.getsAccountId(), ctEntityInfo.getEntityNumber());
                    ctTableNameMap.put(ctTable, ctEntityInfo.getEntityName());
                }
            }
        }
        try {
            log.info("上查返回实体信息：" + SerializationUtils.toJsonString(ctTableNameMap));
        } catch (Exception e) {
            log.error(e);
        }
        // 赋值表名称
        for (CtBFRow ctBFRow : allRows) {
            // Names that a route returned are matched against each row's source end. Blank ends of
            // the current tenant and account are then named from local metadata.
            CtBFTable ctTable = new CtBFTable(ctBFRow.getSId().getTenantId(), ctBFRow.getSId().getAccountId(), ctBFRow.getSId().getMainEntityKey());
            try {
                log.info("上查返回ctTable信息：" + SerializationUtils.toJsonString(ctTable));
            } catch (Exception e) {
                log.error(e);
            }
            if (MapUtils.isNotEmpty(ctTableNameMap) && ctTableNameMap.containsKey(ctTable)) {
                ctBFRow.getSId().setMainEntityName(ctTableNameMap.get(ctTable));
            }
            if (StringUtils.isBlank(ctBFRow.getId().getMainEntityName()) && ctBFRow.getId().getTenantId().equals(RequestContext.get().getTenantId()) && ctBFRow.getId().getAccountId().equals(RequestContext.get().getAccountId())) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctBFRow.getId().getMainEntityKey());
                String name = mainEntityType.getDisplayName().getLocaleValue();
                ctBFRow.getId().setMainEntityName(name);
            }
            if (StringUtils.isBlank(ctBFRow.getSId().getMainEntityName()) && ctBFRow.getSId().getTenantId().equals(RequestContext.get().getTenantId()) && ctBFRow.getSId().getAccountId().equals(RequestContext.get().getAccountId())) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctBFRow.getSId().getMainEntityKey());
                String name = mainEntityType.getDisplayName().getLocaleValue();
                ctBFRow.getSId().setMainEntityName(name);
            }
        }
        return allRows;
    }

    /**
     * Appends a table description only when tenantCode and accountId match the current
     * RequestContext, because the display name is read from local metadata; for any other tenant
     * the list is left unchanged. tenantCode and accountId must not be null.
     */
    private static void addCtTableInfo(String tenantCode, String accountId, String entityNumber, List<CtTableInfoRes> ctTableInfoResList) {
        CtTableInfoRes ctTableInfoRes = new CtTableInfoRes();
        ctTableInfoRes.setTenantId(tenantCode);
        ctTableInfoRes.setAccountId(accountId);
        ctTableInfoRes.setMainEntityKey(entityNumber);
        if (tenantCode.equals(RequestContext.get().getTenantId()) && accountId.equals(RequestContext.get().getAccountId())) {
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            ctTableInfoRes.setName(mainEntityType.getDisplayName().getLocaleValue());
            ctTableInfoResList.add(ctTableInfoRes);
        }
    }
}
