/*
 * Queries bill-level and entry-level links between tenants and builds upward and downward link
 * trees from them. The downward bill query posts to each distinct target tenant and account found
 * through sync routes. The upward bill query reads the local store. getDirtMirrorBill runs both
 * queries and keeps only mirror-synced records. Each load*Nodes method chooses dirty or full rows
 * from a query service and hands them to CtBusinessFlowDataService's link tree builder, logging
 * both the arguments and the result. hasCtBillLksUp and hasCtBillLksDown turn the bill queries
 * into a per-id presence map.
 */
package kd.bos.service.ctbotp.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.CtBusinessFlowDataService;
import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkRes;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.constants.SyncModelEnum;
import kd.bos.entity.ctbotp.link.CtAddLinkArgs;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtEntryLkDownQueryArgs;
import kd.bos.entity.ctbotp.link.CtEntryLkUpQueryArgs;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.link.CtLkUpQueryArgs;
import kd.bos.entity.ctbotp.link.CtQueryMirrorBillArgs;
import kd.bos.entity.ctbotp.runtime.CtBFRow;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkDownNode;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkUpNode;
import kd.bos.entity.ctbotp.sync.SyncRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.save.lk.CtBotpRouteManage;
import kd.bos.service.ctbotp.utils.BeanCopyUtils;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;

import org.apache.commons.collections.CollectionUtils;

public class CtBillLkServiceHelper {

	private static Log log = LogFactory.getLog("CtBillLkServiceHelper");

	/**
	 * Resource project name used for every ResManager.loadKDString call in this class.
	 */
	private static final String BOS_MSERVICE_BOTP = "bos-mservice-ctbotp";


	/**
	 * The same tenant, account, entity and bill ids serve as the source side of the downward query
	 * and the target side of the upward query. The result therefore holds links where the given
	 * bills sit at either end. Down records come before up records, and duplicates are not
	 * removed.
	 */
	public static List<CtBillLkRes> getDirtMirrorBill(CtQueryMirrorBillArgs args) {

		// 返回值
		List<CtBillLkRes> mirrorBill = new ArrayList<>(16);
		// 先下查
		CtLkDownQueryArgs ctLkDownQueryArgs = new CtLkDownQueryArgs();
		ctLkDownQueryArgs.setsTenantCode(args.getTenantCode());
		ctLkDownQueryArgs.setsAccountId(args.getAccountId());
		ctLkDownQueryArgs.setsEntityKey(args.getEntityKey());
		ctLkDownQueryArgs.setsBillIds(args.getBillIds());
		List<CtBillLkRes> billLkDowns = getDirtBillLkDown(ctLkDownQueryArgs);
		if (billLkDowns.size() > 0) {
			mirrorBill.addAll(billLkDowns);
		}
		// 上查
		CtLkUpQueryArgs ctLkUpQueryArgs = new CtLkUpQueryArgs();
		ctLkUpQueryArgs.settTenantCode(args.getTenantCode());
		ctLkUpQueryArgs.settAccountId(args.getAccountId());
		ctLkUpQueryArgs.settEntityKey(args.getEntityKey());
		ctLkUpQueryArgs.settBillIds(args.getBillIds());
		List<CtBillLkRes> billLkUps = getDirtBillLkUp(ctLkUpQueryArgs);
		if (billLkUps.size() > 0) {
			mirrorBill.addAll(billLkUps);
		}
		// 只有镜像单据才有效
		mirrorBill = mirrorBill.stream().filter(bill -> bill.getsSyncModel().equals(SyncModelEnum.MIRROR.getValue()) || bill.gettSyncModel().equals(SyncModelEnum.MIRROR.getValue())).collect(Collectors.toList());
		return mirrorBill;
	}

	/**
	 * 不一定是当前租户，会多次访问，合并。
	 */
	public static List<CtBillLkRes> getDirtBillLkDown(CtLkDownQueryArgs ctLkDownQueryArgs) {

		// The whole argument object is posted unchanged to each target. Each target therefore
		// receives the original source tenant, account, entity and bill ids, not route-specific
		// ones.
		List<CtBillLkRes> ctBillLks = new ArrayList<>(16);
		// 查找是否可以下游单路由表
		List<SyncRoute> syncRoutes = CtBotpRouteManage.getBillSyncRouteDown(ctLkDownQueryArgs.getsTenantCode(),
				ctLkDownQueryArgs.getsAccountId(), ctLkDownQueryArgs.getsEntityKey(),
				ctLkDownQueryArgs.getsBillIds());
		// 已经调用过接口的集合
		Set<String> hasRequestSyncRouteSet = new HashSet<>(16);
		for (SyncRoute syncRoute : syncRoutes) {
			// The key is the target tenant code followed by the target account id. Routes sharing
			// a target cause only one remote call.
			String uniKey = syncRoute.getTtenantCode()+syncRoute.gettAccountId();
			if(hasRequestSyncRouteSet.contains(uniKey)) {
				continue;
			}
			hasRequestSyncRouteSet.add(uniKey);
			// 根据对应的路由表调用下级的接口
			String result = CtBotpApiUtils.post(syncRoute.getTtenantCode(), syncRoute.gettAccountId(),
					CtApiUrlEnum.GETCTDIRTBILLLKDOWN, SerializationUtils.toJsonString(ctLkDownQueryArgs));
			Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
			// The response's "data" field is serialized again and parsed into typed CtBillLkRes
			// objects, which are appended in route order.
			List<CtBillLkRes> itCtBillLks = SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(openApiResult.get("data")),
					CtBillLkRes.class);
			ctBillLks.addAll(itCtBillLks);
		}
		return ctBillLks;
	}

	/**
	 * 本租户可直接查询API库。
	 */
	public static List<CtBillLkRes> getDirtBillLkUp(CtLkUpQueryArgs ctLkUpQueryArgs) {

		List<CtBillLkRes> ctBillLkResList = new ArrayList<>(16);
		// Reads upward links locally through CtBillLinkService and converts each CtBillLk with
		// BeanCopyUtils, keeping the order.
		List<CtBillLk> ctBillLkList = CtBillLinkService.getCtDirtBillLkUp(ctLkUpQueryArgs);
		for (CtBillLk ctBillLk : ctBillLkList) {
			CtBillLkRes ctBillLkRes = BeanCopyUtils.toCtBillLkRes(ctBillLk);
			ctBillLkResList.add(ctBillLkRes);
		}
		return ctBillLkResList;
	}


    /**
     * 查上游关联关系，返回上查树结构
     *
     * @param tTenantCode     目标租户编码
     * @param tAccountId      目标账套Id
     * @param entityNumber    单据标识
     * @param billIds         单据Id
     * @param onlyDirtSource true-获取脏关联关系，false-获得所有关联关系
     */
	public static Map<Long, CtBFRowLinkUpNode> loadBillLinkUpNodes(String tTenantCode,
			                                                       String tAccountId,
			                                                       String entityNumber,
			                                                       Long[] billIds,
			                                                       boolean onlyDirtSource) {

		// Parameter logging sits in its own try block. A failure while loading the message or
		// serializing the ids is only logged and never stops the query.
		try {
			String upLoodParam = ResManager.loadKDString("上查接口参数", "CtBillLkServiceHelper_0", BOS_MSERVICE_BOTP);
			StringBuilder args = new StringBuilder();
			args.append(upLoodParam).append("tTenantCode:").append(tTenantCode)
				.append(",tAccountId:").append(tAccountId)
				.append(",entityNumber:").append(entityNumber)
				.append(",billIds:").append(JSON.toJSONString(billIds));
			log.info(args.toString());
		} catch (Exception e) {
			log.error(e);
		}
		CtBusinessFlowDataService service = new CtBusinessFlowDataService();
		List<CtBFRow> allRows = new ArrayList<>();
		// Dirty rows are loaded whatever the tenant. Full rows use loadBillLinkUpRowsFull only
		// when the target tenant and account both equal the current RequestContext. For example, a
		// target of tenant A and account 1 under a context of A/1 takes the first branch, and any
		// other pair takes loadBillLinkUpFullForCt.
		if(onlyDirtSource) {
			allRows = CtBillLkQueryService.loadBillLinkUpRowsDirt(tTenantCode, tAccountId, entityNumber, billIds);
		} else {
			if (tTenantCode.equals(RequestContext.get().getTenantId()) && tAccountId.equals(RequestContext.get().getAccountId())) {
				allRows = CtBillLkQueryService.loadBillLinkUpRowsFull(tTenantCode, tAccountId, entityNumber, billIds);
			} else {
				allRows = CtBillLkQueryService.loadBillLinkUpFullForCt(tTenantCode, tAccountId, entityNumber, billIds);
			}
		}
		log.info("before build:" + SerializationUtils.toJsonString(allRows));
		// With no rows, a fresh empty map is returned and the tree builder is never called.
		if (CollectionUtils.isEmpty(allRows)) {
			return new HashMap<>();
		}
		// 相关数据的上下游树
		Map<Long, CtBFRowLinkUpNode> ctBFRowLinkUpNodeMap = service.getLinkTreeBuilder().buildBillLinkUpNodes(tTenantCode, tAccountId, entityNumber,
				billIds, allRows);
		try {
			log.info("uplook result ctBFRowLinkUpNodeMap：" + SerializationUtils.toJsonString(ctBFRowLinkUpNodeMap));
		} catch (Exception e) {
			log.error(e);
		}
		return ctBFRowLinkUpNodeMap;
	}


    /**
     * 查下游关联关系，返回下查树结构
     *
     * @param sTenantCode     源租户编码
     * @param sAccountId      源账套Id
     * @param entityNumber    单据标识
     * @param billIds         单据Id
     * @param onlyDirtTarget true-获取脏关联关系，false-获得所有关联关系
     */
	public static Map<Long, CtBFRowLinkDownNode> loadBillLinkDownNodes(String sTenantCode,
			                                                           String sAccountId,
			                                                           String entityNumber,
			                                                           Long[] billIds,
			                                                           boolean onlyDirtTarget) {

		try {
			String downLoodParam = ResManager.loadKDString("下查接口参数", "CtBillLkServiceHelper_1", BOS_MSERVICE_BOTP);
			StringBuilder args = new StringBuilder();
			args.append(downLoodParam).append("sTenantCode:").append(sTenantCode)
					.append(",sAccountId:").append(sAccountId)
					.append(",entityNumber:").append(entityNumber)
					.append(",billIds:").append(JSON.toJSONString(billIds));
			log.info(args.toString());
		} catch (Exception e) {
			log.error(e);
		}

		List<CtBFRow> ctBFRows = new ArrayList<>();
		// Unlike the upward method, the full downward load has no branch on the current tenant. It
		// is always called with 0 and a new empty list as its last two arguments.
		if (onlyDirtTarget) {
			ctBFRows = CtBillLkQueryService.loadBillLinkDownDirt(sTenantCode, sAccountId, entityNumber, billIds);
		}else {
			ctBFRows = CtBillLkQueryService.loadBillLinkDownRowsFull(sTenantCode, sAccountId, entityNumber, billIds, 0, new ArrayList<>());
		}
		CtBusinessFlowDataService service = new CtBusinessFlowDataService();
		log.info("before build:" + SerializationUtils.toJsonString(ctBFRows));
		// With no rows, the method returns an empty map before any tree is built.
		if (CollectionUtils.isEmpty(ctBFRows)) {
			return new HashMap<>();
		}

		Map<Long, CtBFRowLinkDownNode> ctBFRowLinkDownNodeMap = service.getLinkTreeBuilder().buildBillLinkDownNodes(sTenantCode, sAccountId,
				entityNumber,
				billIds , ctBFRows);
		try {
			log.info("downlook result ctBFRowLinkDownNodeMap：" + SerializationUtils.toJsonString(ctBFRowLinkDownNodeMap));
		} catch (Exception e) {
			log.error(e);
		}
		return ctBFRowLinkDownNodeMap;
	}


	/**
	 * Unlike the bill-level method, there is no early return on empty rows, so the tree builder
	 * always runs. Dirty or full rows are chosen by isOnlyDirtTarget.
	 */
	public static List<CtBFRowLinkUpNode> loadEntryLinkUpNodes(CtEntryLkUpQueryArgs ctEntryLkUpQueryArgs) {
		try {
			String upLoodParam = ResManager.loadKDString("上查接口参数", "CtBillLkServiceHelper_0", BOS_MSERVICE_BOTP);
			StringBuilder args = new StringBuilder();
			args.append(upLoodParam).append("arrg:").append(JSON.toJSONString(ctEntryLkUpQueryArgs));
			log.info(args.toString());
		} catch (Exception e) {
			log.error(e);
		}
		CtBusinessFlowDataService service = new CtBusinessFlowDataService();
		// 通过分录关系表查询出来的结果全集合
		List<CtBFRow> allRows = new ArrayList<>();
		if(ctEntryLkUpQueryArgs.isOnlyDirtTarget()) {
			allRows = CtEntryLkQueryService.loadEntryLinkUpRowsDirt(ctEntryLkUpQueryArgs);
		} else {
			allRows =  CtEntryLkQueryService.loadEntryLinkUpRowsFull(ctEntryLkUpQueryArgs);
		}
		log.info("before build:" + SerializationUtils.toJsonString(allRows));
		// The builder takes a table id rather than entity keys. The id is resolved from the target
		// main entity key and entry key, and the target entry ids are passed as a Long array.
		TableDefine tableDefine = EntityMetadataCache.loadTableDefine(ctEntryLkUpQueryArgs.gettMainEntityKey(),
				ctEntryLkUpQueryArgs.gettEntryKey());
		List<CtBFRowLinkUpNode> ctBFRowLinkUpNodes = service.getLinkTreeBuilder()
				.buildLinkUpNodes(ctEntryLkUpQueryArgs.gettTenantCode(), ctEntryLkUpQueryArgs.gettAccountId(),
				allRows, tableDefine.getTableId(),
						ctEntryLkUpQueryArgs.gettEntryIds().toArray(new Long[0]));
		try {
			log.info("uplook result ctBFRowLinkUpNodeMap：" + SerializationUtils.toJsonString(ctBFRowLinkUpNodes));
		} catch (Exception e) {
			log.error(e);
		}
		return ctBFRowLinkUpNodes;
	}


	public static List<CtBFRowLinkDownNode> loadEntryLinkDownNodes(CtEntryLkDownQueryArgs ctEntryLkDownQueryArgs) {
		try {
			String downLoodParam = ResManager.loadKDString("下查接口参数", "CtBillLkServiceHelper_1", BOS_MSERVICE_BOTP);
			StringBuilder args = new StringBuilder();
			args.append(downLoodParam).append("args:").append(SerializationUtils.toJsonString(ctEntryLkDownQueryArgs));
			log.info(args.toString());
		} catch (Exception e) {
			log.error(e);
		}
		List<CtBFRow> ctBFRows = new ArrayList<>();
		if(ctEntryLkDownQueryArgs.isOnlyDirtTarget()) {
			ctBFRows = CtEntryLkQueryService.loadEntryLinkDownDirt(ctEntryLkDownQueryArgs);
		} else {
			ctBFRows = CtEntryLkQueryService.loadEntryLinkDownRowsFull(ctEntryLkDownQueryArgs);
		}

		CtBusinessFlowDataService service = new CtBusinessFlowDataService();
		log.info("before build:" + SerializationUtils.toJsonString(ctBFRows));
		// The downward builder takes the source main entity key and entry key directly, with the
		// source entry ids as a Long array. Rows are built even when empty.
		List<CtBFRowLinkDownNode> ctBFRowLinkDownNodes = service.getLinkTreeBuilder().buildLinkDownNodes(ctEntryLkDownQueryArgs.getsTenantCode(),
				ctEntryLkDownQueryArgs.getsAccountId(), ctEntryLkDownQueryArgs.getsMainEntityKey(),
				ctEntryLkDownQueryArgs.getsEntryKey(),
				ctEntryLkDownQueryArgs.getsEntryIds().toArray(new Long[0]), ctBFRows);
		try {
			log.info("downlook result ctBFRowLinkDownNodes：" + SerializationUtils.toJsonString(ctBFRowLinkDownNodes));
		} catch (Exception e) {
			log.error(e);
		}
		return ctBFRowLinkDownNodes;
	}



	/**
	 * Delegates entirely to CtBillLkBusinessService.
	 */
	public static void addCtBillLinks(CtAddLinkArgs ctAddLinkArgs){
		CtBillLkBusinessService.addCtBillLinks(ctAddLinkArgs);
	}

	/**
	 * Every requested id starts as FALSE, so ids without links still appear in the result. Each
	 * upward record from the local store sets its tBillId to TRUE. For example, pkIds [1, 2] with
	 * one record whose tBillId is 2 gives {1=false, 2=true}.
	 */
	public static Map<Long,Boolean> hasCtBillLksUp(String tTenantCode, String tAccountId, String tEntitykey, List<Long> pkIds){

		Map<Long,Boolean> resultMap = new HashMap<>(pkIds.size());
		for(Long pkId : pkIds){
			resultMap.put(pkId,Boolean.FALSE);
		}

		CtLkUpQueryArgs ctLkUpQueryArgs = new CtLkUpQueryArgs();
		ctLkUpQueryArgs.settTenantCode(tTenantCode);
		ctLkUpQueryArgs.settAccountId(tAccountId);
		ctLkUpQueryArgs.settEntityKey(tEntitykey);
		ctLkUpQueryArgs.settBillIds(pkIds);
		List<CtBillLkRes> ctDirtBillLkUp = getDirtBillLkUp(ctLkUpQueryArgs);
		for (CtBillLkRes ctBillLk : ctDirtBillLkUp) {
			resultMap.put(ctBillLk.gettBillId(),Boolean.TRUE);
		}
		return resultMap;
	}

	/**
	 * Goes through getDirtBillLkDown, so it sends one remote POST per distinct target tenant and
	 * account. Found records are keyed by sBillId, on top of a map where every id starts as FALSE.
	 */
	public static Map<Long,Boolean> hasCtBillLksDown(String sTenantCode, String sAccountId, String sEntitykey, List<Long> pkIds){

		Map<Long,Boolean> resultMap = new HashMap<>(pkIds.size());
		for(Long pkId : pkIds){
			resultMap.put(pkId,Boolean.FALSE);
		}
		CtLkDownQueryArgs ctLkDownQueryArgs = new CtLkDownQueryArgs();
		ctLkDownQueryArgs.setsTenantCode(sTenantCode);
		ctLkDownQueryArgs.setsAccountId(sAccountId);
		ctLkDownQueryArgs.setsEntityKey(sEntitykey);
		ctLkDownQueryArgs.setsBillIds(pkIds);
		List<CtBillLkRes> ctDirtBillLkDown = getDirtBillLkDown(ctLkDownQueryArgs);
		for (CtBillLkRes ctBillLk : ctDirtBillLkDown) {
			resultMap.put(ctBillLk.getsBillId(),Boolean.TRUE);
		}
		return resultMap;
	}



}
