/*
 * Posts a batch of updates of source sync records to the update API of the source tenant, on a
 * pool thread. run first checks the parameter object, the items, the tenant code and the account,
 * and does nothing if any of them is missing. Otherwise it wraps the items in a
 * CtUpateSyncResultReq, posts it, and logs a reply whose errorCode is not "0".
 */
package kd.bos.service.ctbotp.synclog;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.apiparam.CtUpateSyncResultReq;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.result.CtUpSyncLogResultItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.util.CollectionUtils;

public class UpSSyncLogRunnable implements Runnable {
    private static Log log = LogFactory.getLog(UpSSyncLogRunnable.class);

    public UpSSyncLogRunnable(UpSSyncLogParams upSSyncLogParams) {
        this.upSSyncLogParams = upSSyncLogParams;
    }

    private UpSSyncLogParams upSSyncLogParams;

    @Override
    public void run() {
        if(upSSyncLogParams == null){
            return;
        }
        List<CtUpSyncLogResultItem> ctUpSyncLogResultItems = upSSyncLogParams.getCtUpSyncLogResultItems();
        String sTenantCode = upSSyncLogParams.getsTenantCode();
        String sAccountId = upSSyncLogParams.getsAccountId();
        if(CollectionUtils.isEmpty(ctUpSyncLogResultItems) || StringUtils.isEmpty(sTenantCode) || StringUtils.isEmpty(sAccountId)){
            return;
        }
        // Any exception from posting or parsing is logged and swallowed, because nothing waits for
        // the result of this task.
        try{
            CtUpateSyncResultReq ctUpateSyncResultReq = new CtUpateSyncResultReq();
            ctUpateSyncResultReq.setCtUpSyncLogResultItems(ctUpSyncLogResultItems);
            String result = CtBotpApiUtils.post(sTenantCode, sAccountId, CtApiUrlEnum.UPDATESSYNCRESULT, SerializationUtils.toJsonString(ctUpateSyncResultReq));
            if(result == null){
                log.error("调用更新源单同步记录api返回数据为空");
            }
            Map<String, Object> openApiResult = (Map<String, Object>) SerializationUtils.fromJsonString(result, Map.class);
            // Success means an errorCode equal to the string "0". Any other value is logged
            // together with the full reply, and the post is not retried.
            if(openApiResult!=null && !openApiResult.get("errorCode").equals("0")) {
                log.error("调用更新源单同步记录失败:", openApiResult);
            }

        } catch (Exception e){
            log.error(e);
        }
    }
}
