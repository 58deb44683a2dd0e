/*
 * Holds the inputs of an entry-level downward query that starts from source rows: the tenant,
 * account, main entity and entry, plus the bill and row ids to start from. Nothing here checks the
 * ids against each other, and the two id lists have no initial value and stay null until set.
 */
package kd.bos.entity.ctbotp.link;

import java.util.List;

/**
 * 分录下查参数：源单的租户、账套、实体、分录、单据与分录行。
 */
public class CtEntryLkDownQueryArgs {

    private String sTenantCode;
    private String sAccountId;
    private String sMainEntityKey;
    private String sEntryKey;
    private List<Long> sBillIds;
    private List<Long> sEntryIds;
    /**
     * Primitive flag, so it reads false until setOnlyDirtTarget(true) is called; the code that
     * reads it decides what it narrows.
     */
    private boolean onlyDirtTarget;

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

    public String getsMainEntityKey() {
        return sMainEntityKey;
    }

    public void setsMainEntityKey(String sMainEntityKey) {
        this.sMainEntityKey = sMainEntityKey;
    }

    public String getsEntryKey() {
        return sEntryKey;
    }

    public void setsEntryKey(String sEntryKey) {
        this.sEntryKey = sEntryKey;
    }

    public List<Long> getsBillIds() {
        return sBillIds;
    }

    public void setsBillIds(List<Long> sBillIds) {
        this.sBillIds = sBillIds;
    }

    public List<Long> getsEntryIds() {
        return sEntryIds;
    }

    public void setsEntryIds(List<Long> sEntryIds) {
        this.sEntryIds = sEntryIds;
    }

    public boolean isOnlyDirtTarget() {
        return onlyDirtTarget;
    }

    public void setOnlyDirtTarget(boolean onlyDirtTarget) {
        this.onlyDirtTarget = onlyDirtTarget;
    }
}
