/*
 * Request of getSourceTreeNode: the source form, the selected source entities, the class name of
 * the target property the fields must match, and the base-data forms a base-data field may refer to.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.HashSet;
import java.util.Set;

/**
 * 源单字段节点参数
 */
public class TreeNodeParam {

    private String sourceEntityNumber;
    private String targetProperty;
    private HashSet<String> sourceSelectedEntitys;
    private Set<String> entityNumbers;

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getTargetProperty() {
        return targetProperty;
    }

    public void setTargetProperty(String targetProperty) {
        this.targetProperty = targetProperty;
    }

    public HashSet<String> getSourceSelectedEntitys() {
        return sourceSelectedEntitys;
    }

    public void setSourceSelectedEntitys(HashSet<String> sourceSelectedEntitys) {
        this.sourceSelectedEntitys = sourceSelectedEntitys;
    }

    public Set<String> getEntityNumbers() {
        return entityNumbers;
    }

    public void setEntityNumbers(Set<String> entityNumbers) {
        this.entityNumbers = entityNumbers;
    }
}
