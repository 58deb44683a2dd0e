/*
 * Looks up entry-level link records for bills, upward from the current tenant's own store and
 * downward across tenants. For the downward lookup, sync routes are resolved from the current
 * RequestContext tenant and account plus the source entity and bill ids. One POST is sent per
 * distinct target tenant and account, and the typed results are merged. A missing response or a
 * non-"0" errorCode throws KDBizException, so partial results are never returned.
 */
package kd.bos.service.ctbotp.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.apiparam.CtQueryDownEntryLkReq;
import kd.bos.entity.ctbotp.apiresponse.CtBillEntryLkRes;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.link.CtQueryDownEntryLkArgs;
import kd.bos.entity.ctbotp.link.CtQueryUpEntryLkArgs;
import kd.bos.entity.ctbotp.sync.SyncRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.save.lk.CtBotpRouteManage;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;

public class CtBillEntryLkServiceHelper {

	private static Log log = LogFactory.getLog("CtBillEntryLkServiceHelper");

	/**
	 * Resource project name passed to ResManager.loadKDString when loading the localized error
	 * message.
	 */
	private static final String BOS_MSERVICE_BOTP = "bos-mservice-ctbotp";

	/**
	 * Reads only the local store through CtEntryLkForCtlkService and makes no remote call.
	 */
	public static List<CtBillEntryLkRes> getDirtUpEntryLk(CtQueryUpEntryLkArgs args) {

		// 查当前租户单据分录上查
		return CtEntryLkForCtlkService.getUpEntryLk(args);
	}

	public static List<CtBillEntryLkRes> getDirtBillEntryLkDown(CtQueryDownEntryLkArgs ctQueryDownEntryLkArgs) {

		List<CtBillEntryLkRes> ctBillEntryLkResList = new ArrayList<>(16);
		// 查找是否可以下游分录单路由表
		List<SyncRoute> syncRoutes = CtBotpRouteManage.getBillSyncRouteDown(RequestContext.get().getTenantId(),
				RequestContext.get().getAccountId(), ctQueryDownEntryLkArgs.getsEntityKey(),
				new ArrayList<>(ctQueryDownEntryLkArgs.getsBillIds()));
		// 已经调用过接口的集合
		Set<String> hasRequestSyncRouteSet = new HashSet<>(16);
		for (SyncRoute syncRoute : syncRoutes) {
			// The key is the target tenant code followed by the target account id. Several routes
			// to the same target trigger only one request, because every request carries the full
			// bill id and entry id sets from the arguments. The request's source fields come from
			// the first route seen for that target.
			String uniKey = syncRoute.getTtenantCode()+syncRoute.gettAccountId();
			if(hasRequestSyncRouteSet.contains(uniKey)) {
				continue;
			}
			hasRequestSyncRouteSet.add(uniKey);
			// 根据对应的路由表调用下级的接口
			CtQueryDownEntryLkReq ctQueryDownEntryLkReq = new CtQueryDownEntryLkReq();
			ctQueryDownEntryLkReq.setsTenantCode(syncRoute.getStenantCode());
			ctQueryDownEntryLkReq.setsAccountId(syncRoute.getsAccountId());
			ctQueryDownEntryLkReq.setsEntityKey(syncRoute.getsEntityKey());
			ctQueryDownEntryLkReq.setsEntryKey(ctQueryDownEntryLkArgs.getsEntryKey());
			ctQueryDownEntryLkReq.setsBillIds(ctQueryDownEntryLkArgs.getsBillIds());
			ctQueryDownEntryLkReq.setsEntryIds(ctQueryDownEntryLkArgs.getsEntryIds());
			String result = CtBotpApiUtils.post(syncRoute.getTtenantCode(), syncRoute.gettAccountId(),
					CtApiUrlEnum.GETCTDIRTBILLENTRYLKDOWN, SerializationUtils.toJsonString(ctQueryDownEntryLkReq));
			// The same message is used for a missing response and for a non-"0" errorCode.
			String errMsg = ResManager.loadKDString("调用下查分录关联关系api接口失败。", "CtBillEntryLkServiceHelper_0", BOS_MSERVICE_BOTP);
			if (result == null) {
				throw new KDBizException(errMsg);
			}
			Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
			if (openApiResult == null || !"0".equals(openApiResult.get("errorCode"))) {
				throw new KDBizException(errMsg);
			}
			// "data" arrives as untyped maps after the generic Map parse, so it is serialized
			// again and parsed into CtBillEntryLkRes.
			List<CtBillEntryLkRes> ctBillEntryLkRes = SerializationUtils
					.fromJsonStringToList(SerializationUtils.toJsonString(openApiResult.get("data")), CtBillEntryLkRes.class);
			ctBillEntryLkResList.addAll(ctBillEntryLkRes);
		}
		return ctBillEntryLkResList;
	}




}
