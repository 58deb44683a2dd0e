/*
 * Reads row-level links between bills in this tenant and bills in other tenants, and leaves the
 * actual lookup to CtEntryLkForCtlkReader. getUpEntryLk and getDownEntryLk unpack their argument
 * objects into reader calls, turning the target bill id collection into a Long array.
 * getDownEntryLkForApi serves an API request in three steps. It fetches the downstream sync routes
 * for the requested source bills. It drops routes whose target tenant and account differ from the
 * current RequestContext. It then builds one CtGetDownEntryLkArgs per remaining route and joins
 * what getDownEntryLk returns for each.
 */
package kd.bos.service.ctbotp.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.CtEntryLkForCtlkReader;
import kd.bos.ctbotp.sync.CtSyncBillRouteService;
import kd.bos.entity.ctbotp.apiparam.CtQueryDownEntryLkReq;
import kd.bos.entity.ctbotp.apiresponse.CtBillEntryLkRes;
import kd.bos.entity.ctbotp.link.CtGetDownEntryLkArgs;
import kd.bos.entity.ctbotp.link.CtQueryUpEntryLkArgs;
import kd.bos.entity.ctbotp.sync.SyncBillRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.collections.CollectionUtils;

public class CtEntryLkForCtlkService {
    private static Log log = LogFactory.getLog("CtEntryLkForCtlkService");

    /**
     * 获取上游单据下游单据行级关联
     * @param args
     * @return
     */
    public static List<CtBillEntryLkRes> getUpEntryLk(CtQueryUpEntryLkArgs args){
        // The target bill ids arrive as a collection and are copied into a Long array because the
        // reader takes an array. The entity key, entry key and entry ids pass through unchanged.
        List<CtBillEntryLkRes> ctBillEntryLks = CtEntryLkForCtlkReader.readUpEntryLk(args.gettEntityKey(), args.gettBillIds().toArray(new Long[0]),
                args.gettEntryKey(), args.gettEntryIds());
        return ctBillEntryLks;
    }

    /**
     * 获取下游单据下游单据行级关联
     * @param args
     * @return
     */
    public static List<CtBillEntryLkRes> getDownEntryLk(CtGetDownEntryLkArgs args){
        // The source tenant, account, entity, bill ids, entry key and entry ids are passed in the
        // order the reader expects. The target bill ids are converted to a Long array, and the
        // target entity key comes last.
        List<CtBillEntryLkRes> ctBillEntryLks = CtEntryLkForCtlkReader.readDownEntryLk(args.getsTenantCode(), args.getsAccountId(),
                args.getsEntityKey(), args.getsBillIds(), args.gettBillIds().toArray(new Long[0]),
                args.getsEntryKey(), args.getsEntryIds(), args.gettEntityKey());
        return ctBillEntryLks;
    }

    public static List<CtBillEntryLkRes> getDownEntryLkForApi(CtQueryDownEntryLkReq ctQueryDownEntryLkReq){
        // loopBillRoute appends to this list. The method always returns this list, so the caller
        // gets an empty list rather than null when no route matches.
        List<CtBillEntryLkRes> ctBillEntryLkResList = new ArrayList<>(16);
        // The source bill id set is copied into a list for the route lookup.
        List<SyncBillRoute> syncBillRoutes = CtSyncBillRouteService.getSyncBillRouteDownWithBillIds(ctQueryDownEntryLkReq.getsTenantCode(),
                ctQueryDownEntryLkReq.getsAccountId(), ctQueryDownEntryLkReq.getsEntityKey(),
                new ArrayList<>(ctQueryDownEntryLkReq.getsBillIds()));
        if(CollectionUtils.isEmpty(syncBillRoutes)){
            return ctBillEntryLkResList;
        }

        // Filtering must come before the loop so that only routes whose target is the calling
        // tenant and account lead to reader calls. The list is changed in place.
        filterBillRoute(syncBillRoutes);

        loopBillRoute(syncBillRoutes, ctQueryDownEntryLkReq, ctBillEntryLkResList);
        return ctBillEntryLkResList;
    }

    /**
     * Removes every route whose target tenant code or target account differs from the current
     * request context. Removal goes through the iterator, so no ConcurrentModificationException is
     * raised. The matching branch does nothing, so that route stays.
     */
    private static void filterBillRoute(List<SyncBillRoute> syncBillRoutes){
        Iterator<SyncBillRoute> iterator = syncBillRoutes.iterator();
        while(iterator.hasNext()){
            SyncBillRoute syncBillRoute = iterator.next();
            // 只保留目标租户和账套为当前上下文的路由
            if(syncBillRoute.getTtenantCode().equals(RequestContext.get().getTenantId()) &&
                    syncBillRoute.gettAccountId().equals(RequestContext.get().getAccountId())){

            } else {
                iterator.remove();
            }
        }
    }

    /**
     * For each route, the source tenant, account, entity and bill ids and the target entity and
     * bill ids come from the route itself. The source entry key and entry ids come from the
     * request, so every route is queried with the same entry filter. Example: two routes returning
     * 3 rows and 0 rows add 3 rows in total, and the empty result is skipped.
     */
    private static void loopBillRoute(List<SyncBillRoute> syncBillRoutes, CtQueryDownEntryLkReq ctQueryDownEntryLkReq, List<CtBillEntryLkRes> ctBillEntryLkResList){
        for(SyncBillRoute syncBillRoute : syncBillRoutes){
            CtGetDownEntryLkArgs ctGetDownEntryLkArgs = new CtGetDownEntryLkArgs();
            ctGetDownEntryLkArgs.setsTenantCode(syncBillRoute.getStenantCode());
            ctGetDownEntryLkArgs.setsAccountId(syncBillRoute.getsAccountId());
            ctGetDownEntryLkArgs.setsEntityKey(syncBillRoute.getsEntityKey());
            ctGetDownEntryLkArgs.setsBillIds(new HashSet<>(syncBillRoute.getsBillIds()));
            ctGetDownEntryLkArgs.setsEntryKey(ctQueryDownEntryLkReq.getsEntryKey());
            ctGetDownEntryLkArgs.settBillIds(new HashSet<>(syncBillRoute.gettBillIds()));
            ctGetDownEntryLkArgs.settEntityKey(syncBillRoute.gettEntityKey());
            ctGetDownEntryLkArgs.setsEntryIds(ctQueryDownEntryLkReq.getsEntryIds());
            List<CtBillEntryLkRes> ctBillEntryLkRes = getDownEntryLk(ctGetDownEntryLkArgs);
            if(CollectionUtils.isEmpty(ctBillEntryLkRes)){
                continue;
            }
            ctBillEntryLkResList.addAll(ctBillEntryLkRes);
        }
    }
}
