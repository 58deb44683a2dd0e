/*
 * Holds one sync record as flat mutable fields: its id and uniqueKey; the source tenant, account,
 * form, bill id and number, and the same five for the target; the outcome as status, desc and
 * lkSyncStatus; the rule, sync type, root job and source operation it came from; the operator; two
 * timestamps; and an update counter. CtSaveArgs and CtConvertOperationResult carry lists of these
 * as sSyncLogs, and the two result item classes reuse its field names id, uniqueKey, status, desc,
 * tbillId and tbillNo.
 */
package kd.bos.entity.ctbotp.sync;

import java.util.Date;

/**
 * 同步记录：一张源单向目标租户的一次同步及其结果，源租户与目标租户各记一份。
 */
public class SyncLog {

    /**
     * Every reference field starts null; only updateStatusCount, a primitive int, has a usable
     * default of 0.
     */
    private Long id;
    private String uniqueKey;
    /**
     * Accessor spelling differs from field to field: getStenantCode and getTtenantCode capitalise
     * the letter after get, while getsAccountId and gettEntityKey keep it lowercase, so callers
     * and any name-based mapping must use each spelling exactly.
     */
    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    private Long sbillId;
    private String sbillNo;
    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;
    private Long tbillId;
    private String tbillNo;
    /**
     * status, desc and lkSyncStatus are free strings; this class defines no allowed values for
     * them and does not tie lkSyncStatus to status.
     */
    private String status;
    private String desc;
    private String ruleId;
    private String rulename;
    private String syncType;
    private String lkSyncStatus;
    private String rootJobId;
    private String sourceOperate;
    private Long opUser;
    /**
     * The two Dates are stored and returned by reference, so changing a returned Date also changes
     * this record.
     */
    private Date createTime;
    private Date updateTime;
    /**
     * A plain int with no bounds check: a setter can store any value, including a negative one,
     * and nothing in this class increments it.
     */
    private int updateStatusCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    /**
     * JavaBeans introspection names this property stenantCode, while getsAccountId gives
     * sAccountId, so the two source fields map to differently cased property names.
     */
    public String getStenantCode() {
        return sTenantCode;
    }

    public void setStenantCode(String sTenantCode) {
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

    public Long getSbillId() {
        return sbillId;
    }

    public void setSbillId(Long sbillId) {
        this.sbillId = sbillId;
    }

    public String getSbillNo() {
        return sbillNo;
    }

    public void setSbillNo(String sbillNo) {
        this.sbillNo = sbillNo;
    }

    /**
     * As with the source code field, introspection names this property ttenantCode, while
     * gettAccountId gives tAccountId.
     */
    public String getTtenantCode() {
        return tTenantCode;
    }

    public void setTtenantCode(String tTenantCode) {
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

    public Long getTbillId() {
        return tbillId;
    }

    public void setTbillId(Long tbillId) {
        this.tbillId = tbillId;
    }

    public String getTbillNo() {
        return tbillNo;
    }

    public void setTbillNo(String tbillNo) {
        this.tbillNo = tbillNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRulename() {
        return rulename;
    }

    public void setRulename(String rulename) {
        this.rulename = rulename;
    }

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    public String getLkSyncStatus() {
        return lkSyncStatus;
    }

    public void setLkSyncStatus(String lkSyncStatus) {
        this.lkSyncStatus = lkSyncStatus;
    }

    public String getRootJobId() {
        return rootJobId;
    }

    public void setRootJobId(String rootJobId) {
        this.rootJobId = rootJobId;
    }

    public String getSourceOperate() {
        return sourceOperate;
    }

    public void setSourceOperate(String sourceOperate) {
        this.sourceOperate = sourceOperate;
    }

    public Long getOpUser() {
        return opUser;
    }

    public void setOpUser(Long opUser) {
        this.opUser = opUser;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public int getUpdateStatusCount() {
        return updateStatusCount;
    }

    public void setUpdateStatusCount(int updateStatusCount) {
        this.updateStatusCount = updateStatusCount;
    }
}
