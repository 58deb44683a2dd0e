/*
 * Holds one bill or entry row for tracking display, nesting the same type for entry rows. Its
 * entry lists are keyed by entry key, and each row carries its own fields and further entries.
 */
package kd.bos.entity.ctbotp;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 单据（或分录行）数据：实体标识、名称、字段值，以及按分录标识的分录行
 */
public class CtTrackDataEntity implements Serializable {

    /**
     * Serialization works only if the List and Map instances assigned to the fields below are
     * themselves serializable.
     */
    private static final long serialVersionUID = 1L;
    private String entityKey;
    private String entityName;
    /**
     * No initializer is present, so this stays null until set.
     */
    private List<CtTrackEntityField> fieldList;
    /**
     * Null until set. Each value list holds the rows of one entry, and every row can nest its own
     * entries.
     */
    private Map<String, List<CtTrackDataEntity>> entityEntrys;

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<CtTrackEntityField> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<CtTrackEntityField> fieldList) {
        this.fieldList = fieldList;
    }

    public Map<String, List<CtTrackDataEntity>> getEntityEntrys() {
        return entityEntrys;
    }

    public void setEntityEntrys(Map<String, List<CtTrackDataEntity>> entityEntrys) {
        this.entityEntrys = entityEntrys;
    }
}
