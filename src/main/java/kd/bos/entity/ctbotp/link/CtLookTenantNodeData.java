/*
 * Records, for one looking tenant and account, the ids already visited under one tenant, account,
 * entity and optional entry. The ids start as an empty HashSet, and the getter returns that same
 * set, so callers add ids in place and a repeated id is stored only once.
 */
package kd.bos.entity.ctbotp.link;

import java.util.HashSet;
import java.util.Set;

/**
 * 逐级跨租户查询中一个租户账套（lookTenantId、lookAccountId）已查过的节点：某租户账套实体（及分录）下的单据或分录行。
 */
public class CtLookTenantNodeData {

    private String lookTenantId;
    private String lookAccountId;
    private String tenantId;
    private String accountId;
    private String entityKey;
    /**
     * Stays null until set, as do the other string fields. The class does not override equals or
     * hashCode, so two nodes with the same keys are still different objects in a list.
     */
    private String entryKey;
    private Set<Long> ids = new HashSet<>();

    public String getLookTenantId() {
        return lookTenantId;
    }

    public void setLookTenantId(String lookTenantId) {
        this.lookTenantId = lookTenantId;
    }

    public String getLookAccountId() {
        return lookAccountId;
    }

    public void setLookAccountId(String lookAccountId) {
        this.lookAccountId = lookAccountId;
    }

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

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public Set<Long> getIds() {
        return ids;
    }

    public void setIds(Set<Long> ids) {
        this.ids = ids;
    }
}
