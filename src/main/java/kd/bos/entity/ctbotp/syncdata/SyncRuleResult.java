/*
 * Outcome of a rule synchronisation: success (until a step fails) and the version ids stored.
 */
package kd.bos.entity.ctbotp.syncdata;

import java.util.HashSet;
import java.util.Set;

/**
 * 转换规则同步结果
 */
public class SyncRuleResult {

    private boolean success = true;
    private Set<Long> verIds = new HashSet<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Set<Long> getVerIds() {
        return verIds;
    }

    public void setVerIds(Set<Long> verIds) {
        this.verIds = verIds;
    }
}
