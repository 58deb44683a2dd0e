/*
 * Asks for rows of a base-data form by id.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * 构建F7返回数据参数
 */
public class GetSimpleBaseDataParam implements Serializable {

    /**
     * Fixed serial version for the Serializable contract.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Bean Validation marks entityNumber as required; the check runs only where a validator is
     * applied to this object.
     */
    @NotNull
    private String entityNumber;
    /**
     * Ids of the rows to fetch; it may be null, since no default list is set.
     */
    private List<Long> ids;

    /** The base-data form. */
    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }
}
