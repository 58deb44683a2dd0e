/*
 * Plain holder that pairs one target bill with the source bill it came from. The source side is
 * named by tenant code, account id, entity key and bill id, while the target side has only an
 * entity key and bill id, with no tenant or account of its own.
 */
package kd.bos.entity.ctbotp.link;

/**
 * 目标单唯一性记录：一张目标单及其源单。
 */
public class CtBotpUnique {

    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    /**
     * The ids are boxed, so an unset source or target bill id reads back as null.
     */
    private Long sBillId;
    private String tEntityKey;
    private Long tBillId;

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

    public Long getsBillId() {
        return sBillId;
    }

    public void setsBillId(Long sBillId) {
        this.sBillId = sBillId;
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
