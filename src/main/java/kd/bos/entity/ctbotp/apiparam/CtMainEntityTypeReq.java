/*
 * Request of getMainEntityInfo: the form whose entities and properties are asked for.
 */
package kd.bos.entity.ctbotp.apiparam;

/**
 * 获取主实体信息参数
 */
public class CtMainEntityTypeReq {

    private String entityNumber;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
