/*
 * Groups a delete request so that one entity key covers all the ids listed under it.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除单据的参数：实体标识与目标单id。
 */
public class CtDeleteBillsArgs {

    private String entityKey;
    /**
     * Starts empty, so an unfilled request has no ids rather than null.
     */
    private List<Long> tBillIds = new ArrayList<>();

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public List<Long> gettBillIds() {
        return tBillIds;
    }

    public void settBillIds(List<Long> tBillIds) {
        this.tBillIds = tBillIds;
    }
}
