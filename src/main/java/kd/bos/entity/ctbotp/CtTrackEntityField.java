/*
 * Holds one field of a tracked bill or row as plain strings.
 */
package kd.bos.entity.ctbotp;

import java.io.Serializable;

/**
 * 单据数据的一个字段：标识、名称和显示值
 */
public class CtTrackEntityField implements Serializable {

    private static final long serialVersionUID = 1L;
    private String fieldKey;
    private String name;
    /**
     * Kept as text, whatever the field's type.
     */
    private String value;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
