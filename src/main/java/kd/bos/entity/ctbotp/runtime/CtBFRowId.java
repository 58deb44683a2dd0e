/*
 * Identifies one row of a business flow by tenant, account, main table, bill, table and entry, and
 * also carries the keys and name of its entities. Only tenantId, accountId, tableId and entryId
 * take part in equals and hashCode, so hash maps and sets keyed by these ids treat them as the
 * same row whatever the other fields hold.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.Objects;

/**
 * 业务流程中的一行：租户、账套、单据（主表）与行（表及其行id）；单据级的行即单据本身。
 * 同一租户账套、同一表中的同一行视为相等。
 */
public class CtBFRowId {

    private String tenantId;
    private String accountId;
    private Long mainTableId;
    private Long billId;
    private Long tableId;
    private Long entryId;
    private String mainEntityKey;
    private String mainEntityName;
    private String entityKey;

    public CtBFRowId() {
    }

    /**
     * Sets the six id fields; mainEntityKey, mainEntityName and entityKey stay null until their
     * setters run, which does not change equality.
     */
    public CtBFRowId(String tenantId, String accountId, Long mainTableId, Long billId, Long tableId, Long entryId) {
        this.tenantId = tenantId;
        this.accountId = accountId;
        this.mainTableId = mainTableId;
        this.billId = billId;
        this.tableId = tableId;
        this.entryId = entryId;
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

    public Long getMainTableId() {
        return mainTableId;
    }

    public void setMainTableId(Long mainTableId) {
        this.mainTableId = mainTableId;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public String getMainEntityKey() {
        return mainEntityKey;
    }

    public void setMainEntityKey(String mainEntityKey) {
        this.mainEntityKey = mainEntityKey;
    }

    public String getMainEntityName() {
        return mainEntityName;
    }

    public void setMainEntityName(String mainEntityName) {
        this.mainEntityName = mainEntityName;
    }

    /** 行所在的实体（分录）标识。 */
    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CtBFRowId)) {
            return false;
        }
        CtBFRowId r = (CtBFRowId) o;
        // mainTableId, billId and the key and name fields are ignored here. Two ids with tenant
        // "t", account "a", tableId 5 and entryId 9 are equal even if one has billId 1 and the
        // other billId 2. Objects.equals treats two nulls as a match, so any two ids built with
        // the no-arg constructor are equal.
        return Objects.equals(tenantId, r.tenantId) && Objects.equals(accountId, r.accountId)
                && Objects.equals(tableId, r.tableId) && Objects.equals(entryId, r.entryId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields that equals compares; changing one of the two methods
        // without the other breaks HashMap and HashSet lookups.
        return Objects.hash(tenantId, accountId, tableId, entryId);
    }
}
