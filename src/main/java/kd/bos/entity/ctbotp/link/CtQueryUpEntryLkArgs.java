/*
 * Holds the target entity key, entry key and the bill and row id sets for an upward entry-level
 * query within the current tenant, so no tenant code or account id appears here. The id sets have
 * no default and stay null until set.
 */
package kd.bos.entity.ctbotp.link;

import java.util.Set;

/**
 * 当前租户目标单分录上查参数。
 */
public class CtQueryUpEntryLkArgs {

    private String tEntityKey;
    private String tEntryKey;
    private Set<Long> tBillIds;
    private Set<Long> tEntryIds;

    public String gettEntityKey() {
        return tEntityKey;
    }

    public void settEntityKey(String tEntityKey) {
        this.tEntityKey = tEntityKey;
    }

    public String gettEntryKey() {
        return tEntryKey;
    }

    public void settEntryKey(String tEntryKey) {
        this.tEntryKey = tEntryKey;
    }

    public Set<Long> gettBillIds() {
        return tBillIds;
    }

    public void settBillIds(Set<Long> tBillIds) {
        this.tBillIds = tBillIds;
    }

    public Set<Long> gettEntryIds() {
        return tEntryIds;
    }

    public void settEntryIds(Set<Long> tEntryIds) {
        this.tEntryIds = tEntryIds;
    }
}
