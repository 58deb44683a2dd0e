/*
 * Sends updates of source-side sync records to another tenant without blocking the caller.
 * callBackUpdateSyncLogs packs the items, tenant code and account into an UpSSyncLogParams. It
 * then hands that object to an UpSSyncLogRunnable on a pool that all calls share.
 */
package kd.bos.service.ctbotp.synclog;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.result.CtUpSyncLogResultItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;

/**
 * 异步更新源单同步记录
 */
public class CtAsyncUpSSyncLogService {
    private static Log log = LogFactory.getLog(CtAsyncUpSSyncLogService.class);
    private static ThreadPool threadPools = ThreadPools.newCachedThreadPool("CtAsyncUpSSyncLogService", 1, 5);

    public static void callBackUpdateSyncLogs(List<CtUpSyncLogResultItem> ctUpSyncLogResultItems, String sTenantCode, String sAccountId){
        if(CollectionUtils.isEmpty(ctUpSyncLogResultItems)){
            return;
        }
        UpSSyncLogParams upSSyncLogParams = new UpSSyncLogParams();
        // The items are copied into a new list so that later changes to the caller's list do not
        // reach the background task.
        upSSyncLogParams.setCtUpSyncLogResultItems(new ArrayList<>(ctUpSyncLogResultItems));
        upSSyncLogParams.setsTenantCode(sTenantCode);
        upSSyncLogParams.setsAccountId(sAccountId);
        // Only exceptions thrown while submitting the task are caught here. The outcome of the
        // task itself is never reported back to the caller.
        try{
            threadPools.execute(new UpSSyncLogRunnable(upSSyncLogParams));
        } catch (Exception e){
            log.error(e);
        }

    }
}
