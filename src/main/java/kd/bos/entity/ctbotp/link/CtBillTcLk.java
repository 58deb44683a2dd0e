/*
 * Plain holder for one link record that names both the bills and the linked rows, with tenant,
 * account, entity, table, bill and row fields for both source and target. Setters store values
 * unchanged and getters return them. Nothing checks that the fields are consistent with each
 * other, and boxed ids stay null until set.
 */
package kd.bos.entity.ctbotp.link;

/**
 * 目标单的tc级关联关系（单据及关联分录行），随目标单保存写入跟踪表。
 */
public class CtBillTcLk {

    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    private Long sTableId;
    /**
     * Each side has two entity/table pairs: sEntityKey and sTableId for the bill, and sLkEntityKey
     * and sLkTableId for the linked entry whose row id is sId. The target side mirrors this with
     * the t fields.
     */
    private String sLkEntityKey;
    private Long sLkTableId;
    private Long sBillId;
    private Long sId;
    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;
    private Long tTableId;
    private String tLkEntityKey;
    private Long tLkTableId;
    private Long tBillId;
    /**
     * tId is the target row id, the counterpart of sId, and together with tBillId it identifies
     * one target row.
     */
    private Long tId;
    /**
     * A single sync model covers the whole link, whereas the bill-level link keeps one per side.
     */
    private String syncModel;
    /**
     * Boxed rule version key, which reads null until it is set.
     */
    private Long ruleVerPkId;

    /**
     * Accessors keep the lowercase s or t after get or set (getsLkTableId, gettId), except those
     * of the two unprefixed fields.
     */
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

    public String getsLkEntityKey() {
        return sLkEntityKey;
    }

    public void setsLkEntityKey(String sLkEntityKey) {
        this.sLkEntityKey = sLkEntityKey;
    }

    public Long getsLkTableId() {
        return sLkTableId;
    }

    public void setsLkTableId(Long sLkTableId) {
        this.sLkTableId = sLkTableId;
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

    public Long gettTableId() {
        return tTableId;
    }

    public void settTableId(Long tTableId) {
        this.tTableId = tTableId;
    }

    public String gettLkEntityKey() {
        return tLkEntityKey;
    }

    public void settLkEntityKey(String tLkEntityKey) {
        this.tLkEntityKey = tLkEntityKey;
    }

    public Long gettLkTableId() {
        return tLkTableId;
    }

    public void settLkTableId(Long tLkTableId) {
        this.tLkTableId = tLkTableId;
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

    public String getSyncModel() {
        return syncModel;
    }

    public void setSyncModel(String syncModel) {
        this.syncModel = syncModel;
    }

    public Long getRuleVerPkId() {
        return ruleVerPkId;
    }

    public void setRuleVerPkId(Long ruleVerPkId) {
        this.ruleVerPkId = ruleVerPkId;
    }
}
