/*
 * Carries the start of a bill-level upward query, plus the state shared as the query passes from
 * tenant to tenant: the current level and the nodes already looked at. The node list starts empty
 * and its getter returns that same list, so callers can append to it in place.
 */
package kd.bos.entity.ctbotp.link;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据上查参数：目标单的租户、账套、实体与单据，及逐级跨租户查询的层级与已查节点。
 */
public class CtLkUpQueryArgs {

    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;
    /**
     * The bill id list has no default and reads null until set, unlike the node list.
     */
    private List<Long> tBillIds;
    /**
     * Primitive int, so it starts at 0, and nothing here raises or bounds it.
     */
    private int level;
    private List<CtLookTenantNodeData> allNodeData = new ArrayList<>();

    public String gettTenantCode() {
        return tTenantCode;
    }

    public void settTenantCode(String tTenantCode) {
        this.tTenantCode = tTenantCode;
    }

    public String gettAccountId() {
        return tAccountId;
    }

    public void settAccountId(String tAccountId) {
        this.tAccountId = tAccountId;
    }

    public String gettEntityKey() {
        return tEntityKey;
    }

    public void settEntityKey(String tEntityKey) {
        this.tEntityKey = tEntityKey;
    }

    public List<Long> gettBillIds() {
        return tBillIds;
    }

    public void settBillIds(List<Long> tBillIds) {
        this.tBillIds = tBillIds;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<CtLookTenantNodeData> getAllNodeData() {
        return allNodeData;
    }

    public void setAllNodeData(List<CtLookTenantNodeData> allNodeData) {
        this.allNodeData = allNodeData;
    }
}
