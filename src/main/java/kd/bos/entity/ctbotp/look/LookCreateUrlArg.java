/*
 * Names the single bill a tracking url is built for by its tenant code, account id, entity key and
 * id. Setters store values unchanged and getters return them, and billId is a boxed Long that
 * reads null until set.
 */
package kd.bos.entity.ctbotp.look;

/**
 * 生成追踪url的参数：单据所在的租户、账套、实体与单据id。
 */
public class LookCreateUrlArg {

    private String tenantCode;
    private String accountId;
    private String entityKey;
    private Long billId;

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }
}
