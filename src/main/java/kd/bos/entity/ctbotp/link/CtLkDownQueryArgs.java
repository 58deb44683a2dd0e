/*
 * Holds the inputs of a bill-level downward query. Unlike the entry-level query arguments, it
 * carries no entry key, row ids or flag, and its bill id list stays null until set.
 */
package kd.bos.entity.ctbotp.link;

import java.util.List;

/**
 * 单据下查参数：源单的租户、账套、实体与单据。
 */
public class CtLkDownQueryArgs {

    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    private List<Long> sBillIds;

    public String getsTenantCode() {
        return sTenantCode;
    }

    public void setsTenantCode(String sTenantCode) {
        this.sTenantCode = sTenantCode;
    }

    public String getsAccountId() {
        return sAccountId;
    }

    public void setsAccountId(String sAccountId) {
        this.sAccountId = sAccountId;
    }

    public String getsEntityKey() {
        return sEntityKey;
    }

    public void setsEntityKey(String sEntityKey) {
        this.sEntityKey = sEntityKey;
    }

    public List<Long> getsBillIds() {
        return sBillIds;
    }

    public void setsBillIds(List<Long> sBillIds) {
        this.sBillIds = sBillIds;
    }
}
