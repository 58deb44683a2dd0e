/*
 * Carries a downward link query from the source tenant and account. It lists the entries to start
 * from, the current level, and the nodes gathered so far.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.link.CtLookTenantNodeData;

/**
 * 跨租户分录下查请求。
 */
public class CtEntryLkDownReq {

    private String sTenantCode;
    private String sAccountId;
    /**
     * Starts empty. Each item names one main entity, its entry, and the bill and entry ids to
     * query.
     */
    private List<CtEntityEntryInfo> ctEntityEntryInfos = new ArrayList<>();
    /**
     * An int, so it reads 0 when never set.
     */
    private int level;
    /**
     * Starts empty; a caller can fill it with the nodes already found.
     */
    private List<CtLookTenantNodeData> allNodeData = new ArrayList<>();
    /**
     * A Boolean wrapper, so an unset value is null rather than false. Unboxing it into a boolean
     * throws NullPointerException.
     */
    private Boolean onlyDirtTarget;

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

    public List<CtEntityEntryInfo> getCtEntityEntryInfos() {
        return ctEntityEntryInfos;
    }

    public void setCtEntityEntryInfos(List<CtEntityEntryInfo> ctEntityEntryInfos) {
        this.ctEntityEntryInfos = ctEntityEntryInfos;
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

    public Boolean getOnlyDirtTarget() {
        return onlyDirtTarget;
    }

    public void setOnlyDirtTarget(Boolean onlyDirtTarget) {
        this.onlyDirtTarget = onlyDirtTarget;
    }
}
