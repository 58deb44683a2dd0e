/*
 * Names one tenant and account as a map key for grouping records per target tenant. Both fields
 * are set only by the constructor, with no setters, and both take part in equals and hashCode; two
 * nulls count as equal.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.Objects;

/**
 * 一个租户账套，用作按目标租户归集同步记录的键。
 */
public class CtTenantTable {

    private String tenantId;
    private String accountId;

    public CtTenantTable(String tenantId, String accountId) {
        this.tenantId = tenantId;
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CtTenantTable && Objects.equals(tenantId, ((CtTenantTable) o).tenantId)
                && Objects.equals(accountId, ((CtTenantTable) o).accountId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tenantId, accountId);
    }
}
