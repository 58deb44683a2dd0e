/*
 * Request of getAutoMatchFields: a form and the keys of the fields to describe.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取自动匹配字段属性参数
 */
public class CtAutoMatchFieldsReq {

    private String entityNumber;
    private List<String> fieldKeys = new ArrayList<>();

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<String> getFieldKeys() {
        return fieldKeys;
    }

    public void setFieldKeys(List<String> fieldKeys) {
        this.fieldKeys = fieldKeys;
    }
}
