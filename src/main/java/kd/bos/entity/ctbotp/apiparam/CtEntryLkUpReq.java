/*
 * Carries an upward link query. It names the target tenant, the account and the entity key, the
 * entries to trace, the level and the nodes gathered so far. It has no flag like the downward
 * request's onlyDirtTarget.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.link.CtLookTenantNodeData;

/**
 * 跨租户分录上查请求。
 */
public class CtEntryLkUpReq {

    /**
     * Target tenant code; the downward request carries the source tenant code instead.
     */
    private String tTenantCode;
    private String tAccountId;
    /**
     * Names the target entity whose entries are traced.
     */
    private String tEntityKey;
    private List<CtEntityEntryInfo> ctEntityEntryInfos = new ArrayList<>();
    /**
     * An int, so it reads 0 when never set.
     */
    private int level;
    /**
     * Starts empty, as in the downward request.
     */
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
}
