/*
 * What the picker of a base-data field needs: the base-data form, its list columns and the
 * filter its rows must meet.
 */
package kd.bos.entity.ctbotp.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * F7列表参数
 */
public class TenantF7Dto implements Serializable {

    private static final long serialVersionUID = 1L;
    private String baseEntityId;
    private String baseEntityName;
    private List<Map<String, Object>> listColumns;
    private String filter;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityName() {
        return baseEntityName;
    }

    public void setBaseEntityName(String baseEntityName) {
        this.baseEntityName = baseEntityName;
    }

    /** Columns as fieldKey, caption and type. */
    public List<Map<String, Object>> getListColumns() {
        return listColumns;
    }

    public void setListColumns(List<Map<String, Object>> listColumns) {
        this.listColumns = listColumns;
    }

    /** A filter expression over the base-data form's field keys; empty when there is none. */
    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
