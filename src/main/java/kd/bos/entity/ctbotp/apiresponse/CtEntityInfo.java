/*
 * Pairs an entity number with its name as two strings, both null until set; CtGetEntityInfoRes
 * returns a list of these.
 */
package kd.bos.entity.ctbotp.apiresponse;

/**
 * 一个实体的标识与名称。
 */
public class CtEntityInfo {

    private String entityNumber;
    private String entityName;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
