/*
 * Holds the inputs of an entry-level upward query that starts from target rows: the tenant,
 * account, main entity and entry, plus the bill and row ids to start from. It mirrors the downward
 * query arguments with the t prefix, and the two id lists have no initial value and stay null
 * until set.
 */
package kd.bos.entity.ctbotp.link;

import java.util.List;

/**
 * 分录上查参数：目标单的租户、账套、实体、分录、单据与分录行。
 */
public class CtEntryLkUpQueryArgs {

    private String tTenantCode;
    private String tAccountId;
    private String tMainEntityKey;
    private String tEntryKey;
    private List<Long> tBillIds;
    private List<Long> tEntryIds;
    /**
     * Primitive flag, so it reads false unless set, the same default as in the downward query
     * arguments.
     */
    private boolean onlyDirtTarget;

    public String gettTenantCode() {
        return tTenantCode;
    }

    public void settTenantCode(String tTenantCode) {
        this.tTenantCode = tTenantCode;
    }

    public String gettAccountId() {
        return tAccountId;
    }

    public void settAccountId(String tAccountId) {
        this.tAccountId = tAccountId;
    }

    public String gettMainEntityKey() {
        return tMainEntityKey;
    }

    public void settMainEntityKey(String tMainEntityKey) {
        this.tMainEntityKey = tMainEntityKey;
    }

    public String gettEntryKey() {
        return tEntryKey;
    }

    public void settEntryKey(String tEntryKey) {
        this.tEntryKey = tEntryKey;
    }

    public List<Long> gettBillIds() {
        return tBillIds;
    }

    public void settBillIds(List<Long> tBillIds) {
        this.tBillIds = tBillIds;
    }

    public List<Long> gettEntryIds() {
        return tEntryIds;
    }

    public void settEntryIds(List<Long> tEntryIds) {
        this.tEntryIds = tEntryIds;
    }

    public boolean isOnlyDirtTarget() {
        return onlyDirtTarget;
    }

    public void setOnlyDirtTarget(boolean onlyDirtTarget) {
        this.onlyDirtTarget = onlyDirtTarget;
    }
}
