/*
 * Plain holder for one bill-to-bill route, with source and target each named by tenant code,
 * account id, entity key and bill id. It has no table ids and no sync model, both of which the
 * link classes carry. Accessors store and return values unchanged, and the bill ids are boxed and
 * stay null until set.
 */
package kd.bos.entity.ctbotp.link;

/**
 * 单据级同步路线：一张源单到一张目标单。
 */
public class CtBillSyncRoute {

    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    private Long sBillId;
    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;
    private Long tBillId;

    /**
     * The tenant code accessors are spelled getStenantCode and getTtenantCode, unlike the
     * lowercase-prefix spelling of the other accessors here, which matters to any code that maps
     * by property name.
     */
    public String getStenantCode() {
        return sTenantCode;
    }

    public void setStenantCode(String sTenantCode) {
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

    public Long getsBillId() {
        return sBillId;
    }

    public void setsBillId(Long sBillId) {
        this.sBillId = sBillId;
    }

    public String getTtenantCode() {
        return tTenantCode;
    }

    public void setTtenantCode(String tTenantCode) {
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

    public Long gettBillId() {
        return tBillId;
    }

    public void settBillId(Long tBillId) {
        this.tBillId = tBillId;
    }
}
