/*
 * Base-data rows of this tenant as a picker returns them: id, number and name.
 */
package kd.bos.entity.ctbotp.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * F7返回数据
 */
public class SimpleBaseDataDto implements Serializable {

    private static final long serialVersionUID = 1L;
    private String entityNumber;
    private List<Map<String, Object>> rows;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /** Each row as id, number and name. */
    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public void setRows(List<Map<String, Object>> rows) {
        this.rows = rows;
    }
}
