/*
 * Plain holder for one row-to-row link between a source bill entry and a target bill entry. Each
 * setter stores its value unchanged and each getter returns it, with no checks. Fields prefixed s
 * describe the source side and t the target side, and only the source side carries a tenant code
 * and an account id.
 */
package kd.bos.entity.ctbotp.link;

import java.util.Date;

/**
 * 分录级跨租户关联关系：源分录行到目标分录行，记在目标单的分录关联表中。
 */
public class CtBillEntryLk {

    /**
     * Boxed Long, so it stays null until set, as does every Long field here.
     */
    private Long id;
    /**
     * Accessors keep the lowercase prefix after get or set (getsTenantCode, settEntityKey), so any
     * code that maps by property name must use these exact spellings.
     */
    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    private String sEntryKey;
    private Long sTableId;
    private Long sLkTableId;
    /**
     * The bill id and the row id are held apart: sBillId for the bill and sId for the row, and
     * likewise tBillId and tId on the target side.
     */
    private Long sBillId;
    private Long sId;
    private String tEntityKey;
    private String tEntryKey;
    private Long tTableId;
    private Long tLkTableId;
    private Long tBillId;
    private Long tId;
    /**
     * The setter stores the given Date and the getter returns that same object, so changing it
     * afterwards also changes this link.
     */
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public Long getsTableId() {
        return sTableId;
    }

    public void setsTableId(Long sTableId) {
        this.sTableId = sTableId;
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

    public Long gettTableId() {
        return tTableId;
    }

    public void settTableId(Long tTableId) {
        this.tTableId = tTableId;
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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
