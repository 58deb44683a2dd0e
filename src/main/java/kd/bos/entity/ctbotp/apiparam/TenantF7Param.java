/*
 * Names the base-data field of a form whose picker (F7 list) is to be built.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

/**
 * 构建F7列表参数
 */
public class TenantF7Param implements Serializable {

    private static final long serialVersionUID = 1L;
    @NotNull
    private String entityNumber;
    @NotNull
    private String fieldKey;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }
}
