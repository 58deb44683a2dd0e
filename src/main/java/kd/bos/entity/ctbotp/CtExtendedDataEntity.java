/*
 * A CtDataEntity being built by the converter, with its place in the result (the head's index,
 * the entry row and sub-entry row) and the working values the convert actions attach to it.
 */
package kd.bos.entity.ctbotp;

import java.util.HashMap;
import java.util.Map;

/**
 * 扩展数据包
 */
public class CtExtendedDataEntity {

    private final CtDataEntity ctDataEntity;
    private final int dataEntityIndex;
    private final int rowIndex;
    private int subRowIndex;
    private String entityPath;
    private Long id;
    private final Map<String, Object> values = new HashMap<>();

    public CtExtendedDataEntity(CtDataEntity ctDataEntity, int dataEntityIndex, int rowIndex) {
        this.ctDataEntity = ctDataEntity;
        this.dataEntityIndex = dataEntityIndex;
        this.rowIndex = rowIndex;
    }

    public CtExtendedDataEntity(CtDataEntity ctDataEntity, int dataEntityIndex, int rowIndex, int subRowIndex,
            String entityPath) {
        this(ctDataEntity, dataEntityIndex, rowIndex);
        this.subRowIndex = subRowIndex;
        this.entityPath = entityPath;
    }

    public CtDataEntity getCtDataEntity() {
        return ctDataEntity;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public void setValueExt(String key, Object value) {
        values.put(key, value);
    }
}
