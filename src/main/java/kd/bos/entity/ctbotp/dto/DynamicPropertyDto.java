/*
 * Describes one field of a form for the rule designer: its property class, its entity, key, column,
 * full caption and whether auto-matching may fill it in a batch.
 */
package kd.bos.entity.ctbotp.dto;

/**
 * 字段属性描述
 */
public class DynamicPropertyDto {

    private String className;
    private String parentName;
    private String displayName;
    private String alias;
    private Boolean supportAutoBatch;
    private String fieldName;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Boolean getSupportAutoBatch() {
        return supportAutoBatch;
    }

    public void setSupportAutoBatch(Boolean supportAutoBatch) {
        this.supportAutoBatch = supportAutoBatch;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
