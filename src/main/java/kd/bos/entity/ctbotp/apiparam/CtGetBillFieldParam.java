/*
 * Request of getBillFields: a form, the selected entities, the class name a field must match, the
 * base-data forms a base-data field may refer to, and class names of field types to forbid, to show
 * only, or whose referenced properties are not offered.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 单据字段节点参数
 */
public class CtGetBillFieldParam {

    /**
     * Form whose fields are described.
     */
    private String entityNumber;
    /**
     * Field class name that a field must match to be returned.
     */
    private String matchedClassType;
    /**
     * Declared as HashSet rather than Set, so the setter accepts only a HashSet. It is null until
     * set.
     */
    private HashSet<String> selectedEntitys;
    /**
     * A primitive flag, so it defaults to false and the primary key field is left out unless this
     * is set.
     */
    private boolean includePKField;
    /**
     * Base-data forms allowed for a base-data field. Like every collection field here it has no
     * initializer, so it stays null until set, unlike the request classes that start with empty
     * lists.
     */
    private Set<String> entityNumbers;
    /**
     * Null until set. Field type class names listed here are excluded.
     */
    private List<String> forbidFieldTypes;
    /**
     * Null until set. When given, only these field type class names are shown.
     */
    private List<String> visibleFieldTypes;
    /**
     * Null until set. Fields of these types are offered without their referenced properties.
     */
    private List<String> forbidRefPropFieldTypes;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getMatchedClassType() {
        return matchedClassType;
    }

    public void setMatchedClassType(String matchedClassType) {
        this.matchedClassType = matchedClassType;
    }

    public HashSet<String> getSelectedEntitys() {
        return selectedEntitys;
    }

    public void setSelectedEntitys(HashSet<String> selectedEntitys) {
        this.selectedEntitys = selectedEntitys;
    }

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    public Set<String> getEntityNumbers() {
        return entityNumbers;
    }

    public void setEntityNumbers(Set<String> entityNumbers) {
        this.entityNumbers = entityNumbers;
    }

    public List<String> getForbidFieldTypes() {
        return forbidFieldTypes;
    }

    public void setForbidFieldTypes(List<String> forbidFieldTypes) {
        this.forbidFieldTypes = forbidFieldTypes;
    }

    public List<String> getVisibleFieldTypes() {
        return visibleFieldTypes;
    }

    public void setVisibleFieldTypes(List<String> visibleFieldTypes) {
        this.visibleFieldTypes = visibleFieldTypes;
    }

    public List<String> getForbidRefPropFieldTypes() {
        return forbidRefPropFieldTypes;
    }

    public void setForbidRefPropFieldTypes(List<String> forbidRefPropFieldTypes) {
        this.forbidRefPropFieldTypes = forbidRefPropFieldTypes;
    }
}
