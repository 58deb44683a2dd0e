/*
 * Carries the entity numbers to look up; the list starts null and is stored and returned as the
 * same reference.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.List;

/**
 * 取实体信息的请求：实体标识。
 */
public class CtGetEntityInfoReq {

    private List<String> entityNumbers;

    public List<String> getEntityNumbers() {
        return entityNumbers;
    }

    public void setEntityNumbers(List<String> entityNumbers) {
        this.entityNumbers = entityNumbers;
    }
}
