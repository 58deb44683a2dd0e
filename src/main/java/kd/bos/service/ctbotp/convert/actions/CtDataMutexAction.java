/*
 * Locks the selected source bills for this push, so that no other push of them runs at the same
 * time. A bill already locked is reported and left out; the driver releases the locks taken
 * (recorded on the result manager) when the push ends.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.mutex.DataMutex;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;

/**
 * 源单下推互斥
 */
public class CtDataMutexAction extends AbstractCtConvertAction {

    private static final String GROUP_ID = "ctbotp_push";

    public CtDataMutexAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        List<Map<String, Object>> requests = new ArrayList<>();
        for (Long billId : getSelectedBillIds()) {
            requests.add(request(context.getSourceEntityNumber(), String.valueOf(billId)));
        }
        Map<String, Boolean> locked = DataMutex.create().batchrequire(requests);
        keepSelectedRows(billId -> {
            boolean got = Boolean.TRUE.equals(locked.get(String.valueOf(billId)));
            if (got) {
                resultManager.addDataMutexSrcBillId(String.valueOf(billId));
            }
            return got;
        }, ResManager.loadKDString("单据正在下推中，请稍后再试。", "CtDataMutexAction_0", "bos-mservice-ctbotp"));
    }

    /**
     * 释放下推时锁住的源单
     */
    public static void releasePushMutex(String entityKey, Set<String> billIds) {
        List<Map<String, Object>> requests = new ArrayList<>();
        for (String billId : billIds) {
            requests.add(request(entityKey, billId));
        }
        if (!requests.isEmpty()) {
            DataMutex.create().batchRelease(requests);
        }
    }

    private static Map<String, Object> request(String entityKey, String billId) {
        Map<String, Object> request = new HashMap<>();
        request.put("dataObjId", billId);
        request.put("groupId", GROUP_ID);
        request.put("entityKey", entityKey);
        request.put("operationKey", "ctpush");
        request.put("isStrict", Boolean.TRUE);
        return request;
    }
}
