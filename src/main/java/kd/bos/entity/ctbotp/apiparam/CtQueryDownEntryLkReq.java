/*
 * Carries the tenant code, account id, entity key and entry key for an entry-link query, plus sets
 * of bill ids and entry ids. Every field starts null, and its getter and setter read or replace it
 * directly, with no checks or copies. The lowercase s prefix of each field is kept in the accessor
 * names, as in getsTenantCode and setsBillIds.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.Set;

/**
 * 下查直接下级分录关联关系的请求。
 */
public class CtQueryDownEntryLkReq {

    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    private String sEntryKey;
    /**
     * Both id groups are Sets, so an id added twice is held once.
     */
    private Set<Long> sBillIds;
    private Set<Long> sEntryIds;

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
