/*
 * Returns the requested sync results as a list of CtSyncLogResultItem entries; the list starts
 * null and is stored by reference.
 */
package kd.bos.entity.ctbotp.apiresponse;

import java.util.List;

import kd.bos.entity.ctbotp.result.CtSyncLogResultItem;

/**
 * 目标单同步结果的应答。
 */
public class CtQuerySyncResultRes {

    private List<CtSyncLogResultItem> ctSyncResultItems;

    public List<CtSyncLogResultItem> getCtSyncResultItems() {
        return ctSyncResultItems;
    }

    public void setCtSyncResultItems(List<CtSyncLogResultItem> ctSyncResultItems) {
        this.ctSyncResultItems = ctSyncResultItems;
    }
}
