/*
 * Holds what is needed to read target entry links along one bill route: the source tenant,
 * account, entity and entry with their bill and row ids, and the target entity key and bill ids.
 * The target side carries no tenant, account or entry key. None of the sets has an initial value,
 * so each stays null until set.
 */
package kd.bos.entity.ctbotp.link;

import java.util.Set;

/**
 * 沿一条单据路线读取本租户目标单分录关联的参数。
 */
public class CtGetDownEntryLkArgs {

    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    /**
     * Ids are held in Sets, so a repeated id is kept only once, and their order depends on the Set
     * the caller supplies.
     */
    private Set<Long> sBillIds;
    private String sEntryKey;
    private Set<Long> sEntryIds;
    private String tEntityKey;
    private Set<Long> tBillIds;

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

    public String getsEntityKey() {
        return sEntityKey;
    }

    public void setsEntityKey(String sEntityKey) {
        this.sEntityKey = sEntityKey;
    }

    public Set<Long> getsBillIds() {
        return sBillIds;
    }

    public void setsBillIds(Set<Long> sBillIds) {
        this.sBillIds = sBillIds;
    }

    public String getsEntryKey() {
        return sEntryKey;
    }

    public void setsEntryKey(String sEntryKey) {
        this.sEntryKey = sEntryKey;
    }

    public Set<Long> getsEntryIds() {
        return sEntryIds;
    }

    public void setsEntryIds(Set<Long> sEntryIds) {
        this.sEntryIds = sEntryIds;
    }

    public String gettEntityKey() {
        return tEntityKey;
    }

    public void settEntityKey(String tEntityKey) {
        this.tEntityKey = tEntityKey;
    }

    public Set<Long> gettBillIds() {
        return tBillIds;
    }

    public void settBillIds(Set<Long> tBillIds) {
        this.tBillIds = tBillIds;
    }
}
