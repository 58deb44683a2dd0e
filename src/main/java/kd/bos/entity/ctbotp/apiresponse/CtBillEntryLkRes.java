/*
 * Holds one entry-level link as two mirrored groups of six fields, s-prefixed and t-prefixed, each
 * with a tenant code, account id, entity key, entry key, bill id and row id. Every field starts
 * null, and its getter and setter read or replace it directly, with no checks. The one-letter
 * prefix stays lowercase in the accessor names, giving getsBillId and gettBillId.
 */
package kd.bos.entity.ctbotp.apiresponse;

/**
 * 分录关联关系的应答：源分录行到目标分录行。
 */
public class CtBillEntryLkRes {

    /**
     * The string fields here and in the t group identify the tenant, account, entity and entry by
     * key; the Long fields carry numeric ids.
     */
    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    private String sEntryKey;
    /**
     * Ids are boxed Long, so an unset id reads as null rather than 0.
     */
    private Long sBillId;
    private Long sId;
    /**
     * From here the t fields mirror the s fields above one for one; a link is read by pairing each
     * s field with its t counterpart.
     */
    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;
    private String tEntryKey;
    /**
     * tBillId and tId are kept apart, so a link names both the bill and the row within it.
     */
    private Long tBillId;
    private Long tId;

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

    public Long getsBillId() {
        return sBillId;
    }

    public void setsBillId(Long sBillId) {
        this.sBillId = sBillId;
    }

    public Long getsId() {
        return sId;
    }

    public void setsId(Long sId) {
        this.sId = sId;
    }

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

    public Long gettBillId() {
        return tBillId;
    }

    public void settBillId(Long tBillId) {
        this.tBillId = tBillId;
    }

    public Long gettId() {
        return tId;
    }

    public void settId(Long tId) {
        this.tId = tId;
    }
}
