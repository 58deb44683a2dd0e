/*
 * Names one entity within one tenant and account: the tenant id, account id and main entity key
 * locate it, and name holds its name. All four are strings that stay null until set. CtBillLkUpRes
 * and CtBillLkDownRes carry lists of these beside their link rows.
 */
package kd.bos.entity.ctbotp.apiresponse;

/**
 * 一个租户账套实体的名称。
 */
public class CtTableInfoRes {

    private String tenantId;
    private String accountId;
    private String mainEntityKey;
    private String name;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getMainEntityKey() {
        return mainEntityKey;
    }

    public void setMainEntityKey(String mainEntityKey) {
        this.mainEntityKey = mainEntityKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
