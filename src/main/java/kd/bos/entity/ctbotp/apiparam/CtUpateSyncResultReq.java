/*
 * Carries the CtUpSyncLogResultItem entries to write back; the list starts null and is stored and
 * returned by reference, not copied.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.List;

import kd.bos.entity.ctbotp.result.CtUpSyncLogResultItem;

/**
 * 回写源单同步记录结果的请求。
 */
public class CtUpateSyncResultReq {

    private List<CtUpSyncLogResultItem> ctUpSyncLogResultItems;

    public List<CtUpSyncLogResultItem> getCtUpSyncLogResultItems() {
        return ctUpSyncLogResultItems;
    }

    public void setCtUpSyncLogResultItems(List<CtUpSyncLogResultItem> ctUpSyncLogResultItems) {
        this.ctUpSyncLogResultItems = ctUpSyncLogResultItems;
    }
}
