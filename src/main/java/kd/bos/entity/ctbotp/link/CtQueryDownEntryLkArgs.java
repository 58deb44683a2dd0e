/*
 * Holds the source entity key, entry key and the bill and row id sets for a downward entry-level
 * query within the current tenant, so no tenant code or account id appears here. The id sets have
 * no default and stay null until set.
 */
package kd.bos.entity.ctbotp.link;

import java.util.Set;

/**
 * 当前租户源单分录下查参数。
 */
public class CtQueryDownEntryLkArgs {

    private String sEntityKey;
    private String sEntryKey;
    private Set<Long> sBillIds;
    private Set<Long> sEntryIds;

    public String getsEntityKey() {
        return sEntityKey;
    }

    public void setsEntityKey(String sEntityKey) {
        this.sEntityKey = sEntityKey;
    }

    public String getsEntryKey() {
        return sEntryKey;
    }

    public void setsEntryKey(String sEntryKey) {
        this.sEntryKey = sEntryKey;
    }

    public Set<Long> getsBillIds() {
        return sBillIds;
    }

    public void setsBillIds(Set<Long> sBillIds) {
        this.sBillIds = sBillIds;
    }

    public Set<Long> getsEntryIds() {
        return sEntryIds;
    }

    public void setsEntryIds(Set<Long> sEntryIds) {
        this.sEntryIds = sEntryIds;
    }
}
