/*
 * A sync request: push the bills of this tenant named by billIds by the convert rule ruleId. The
 * rule gives the forms, tenants, version and target operation; the request chooses the engine:
 * syncType "2" (reverse) pushes bills back up their links, cover updates the target bills pushed
 * before, batchPush pushes in batches; otherwise a plain forward push.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步参数
 */
public class CtSyncArgs extends CtPushArgs {

    private List<Long> billIds = new ArrayList<>();
    private boolean cover;

    public List<Long> getBillIds() {
        return billIds;
    }

    public void setBillIds(List<Long> billIds) {
        this.billIds = billIds;
    }

    public boolean isCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }
}
