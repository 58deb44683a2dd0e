/*
 * Holds one bill-level link as mirrored s and t groups, each with a tenant code, account id,
 * entity key, table id and bill id, plus one sync model per side. Every field starts null, and
 * each getter and setter reads or replaces it directly. The one-letter prefix is kept lowercase in
 * the accessor names, as in getsTableId and gettTableId.
 */
package kd.bos.entity.ctbotp.apiresponse;

/**
 * 单据关联关系的应答。
 */
public class CtBillLkRes {

    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    /**
     * Table id and bill id are boxed Long, so unset ids read as null.
     */
    private Long sTableId;
    private Long sBillId;
    /**
     * The t fields from here mirror the s fields above, pairing each s value with the matching t
     * value.
     */
    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;
    private Long tTableId;
    private Long tBillId;
    /**
     * The sync models sit after both groups, one per side, as plain strings; nothing here checks
     * them against SyncModelEnum codes such as "0" and "1".
     */
    private String sSyncModel;
    private String tSyncModel;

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

    public Long getsTableId() {
        return sTableId;
    }

    public void setsTableId(Long sTableId) {
        this.sTableId = sTableId;
    }

    public Long getsBillId() {
        return sBillId;
    }

    public void setsBillId(Long sBillId) {
        this.sBillId = sBillId;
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

    public Long gettTableId() {
        return tTableId;
    }

    public void settTableId(Long tTableId) {
        this.tTableId = tTableId;
    }

    public Long gettBillId() {
        return tBillId;
    }

    public void settBillId(Long tBillId) {
        this.tBillId = tBillId;
    }

    public String getsSyncModel() {
        return sSyncModel;
    }

    public void setsSyncModel(String sSyncModel) {
        this.sSyncModel = sSyncModel;
    }

    public String gettSyncModel() {
        return tSyncModel;
    }

    public void settSyncModel(String tSyncModel) {
        this.tSyncModel = tSyncModel;
    }
}
