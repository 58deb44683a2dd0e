/*
 * Holds the data for one background update of source sync records: the result items to send, and
 * the source tenant code and account they go to. CtAsyncUpSSyncLogService fills it and
 * UpSSyncLogRunnable reads it. It does no copying or validation of its own.
 */
package kd.bos.service.ctbotp.synclog;

import java.util.List;

import kd.bos.entity.ctbotp.result.CtUpSyncLogResultItem;

public class UpSSyncLogParams {
    /**
     * The list is stored as given. CtAsyncUpSSyncLogService passes a fresh copy.
     */
    private List<CtUpSyncLogResultItem> ctUpSyncLogResultItems;

    private String sTenantCode;
    private String sAccountId;

    public List<CtUpSyncLogResultItem> getCtUpSyncLogResultItems() {
        return ctUpSyncLogResultItems;
    }

    public void setCtUpSyncLogResultItems(List<CtUpSyncLogResultItem> ctUpSyncLogResultItems) {
        this.ctUpSyncLogResultItems = ctUpSyncLogResultItems;
    }

    public String getsTenantCode() {
        return sTenantCode;
    }

    public void setsTenantCode(String sTenantCode) {
        this.sTenantCode = sTenantCode;
    }

    public String getsAccountId() {
        return sAccountId;
    }

    public void setsAccountId(String sAccountId) {
        this.sAccountId = sAccountId;
    }
}
