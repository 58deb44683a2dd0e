/*
 * Carries the unique keys to look up in a list that starts null and is passed by reference.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.List;

/**
 * 按唯一键查询目标单同步结果的请求。
 */
public class CtQuerySyncResultReq {

    private List<String> uniqueKeys;

    public List<String> getUniqueKeys() {
        return uniqueKeys;
    }

    public void setUniqueKeys(List<String> uniqueKeys) {
        this.uniqueKeys = uniqueKeys;
    }
}
