/*
 * Property information of a target form field: its property class name (blank when the form lacks
 * the field), its entity, caption and, for a base-data field, the referenced form.
 */
package kd.bos.entity.ctbotp.dto;

/**
 * 目标单字段属性信息
 */
public class TargetFieldPropInfo {

    private String targetProperty;
    private String entityKey;
    private String caption;
    private String baseEntityId;

    public String getTargetProperty() {
        return targetProperty;
    }

    public void setTargetProperty(String targetProperty) {
        this.targetProperty = targetProperty;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
