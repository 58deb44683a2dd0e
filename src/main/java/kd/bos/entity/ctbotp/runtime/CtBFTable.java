/*
 * Names one main entity within one tenant and account, and compares and hashes by all three
 * fields, so it can serve as a map key for grouping bills per table. Only the constructors set the
 * fields and there are no setters, so a key's hash cannot change while it is stored.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.Objects;

/**
 * 一个租户账套下的一个实体，用作按表归集单据的键。
 */
public class CtBFTable {

    private String tenantId;
    private String accountId;
    private String mainEntityKey;

    public CtBFTable() {
    }

    public CtBFTable(String tenantId, String accountId, String mainEntityKey) {
        this.tenantId = tenantId;
        this.accountId = accountId;
        this.mainEntityKey = mainEntityKey;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getMainEntityKey() {
        return mainEntityKey;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CtBFTable)) {
            return false;
        }
        CtBFTable t = (CtBFTable) o;
        // Two nulls count as equal, so every key built with the no-arg constructor equals every
        // other one and they all collide into a single map entry.
        return Objects.equals(tenantId, t.tenantId) && Objects.equals(accountId, t.accountId)
                && Objects.equals(mainEntityKey, t.mainEntityKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tenantId, accountId, mainEntityKey);
    }
}
