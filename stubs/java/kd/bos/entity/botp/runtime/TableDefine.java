/*
 * Stand-in for the host platform's table definition of a form's entity (its header or an
 * entry): the id the host gives the table, with the form and entity it belongs to. The ids are
 * handed out by EntityMetadataCache.loadTableDefine.
 */
package kd.bos.entity.botp.runtime;

public class TableDefine {

    private final Long tableId;
    private final String entityNumber;
    private final String entityKey;

    public TableDefine(Long tableId, String entityNumber, String entityKey) {
        this.tableId = tableId;
        this.entityNumber = entityNumber;
        this.entityKey = entityKey;
    }

    public Long getTableId() {
        return tableId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getEntityKey() {
        return entityKey;
    }
}
