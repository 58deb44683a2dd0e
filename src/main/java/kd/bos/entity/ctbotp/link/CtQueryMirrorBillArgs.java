/*
 * Names one tenant, account and entity together with the ids of the bills to look up. The fields
 * carry no s or t prefix, so they name a single place rather than a source and target pair. The
 * bill id list stays null until set.
 */
package kd.bos.entity.ctbotp.link;

import java.util.List;

/**
 * 镜像单据查询参数：一个租户账套实体的单据。
 */
public class CtQueryMirrorBillArgs {

    private String tenantCode;
    private String accountId;
    private String entityKey;
    private List<Long> billIds;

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

    public List<Long> getBillIds() {
        return billIds;
    }

    public void setBillIds(List<Long> billIds) {
        this.billIds = billIds;
    }
}
