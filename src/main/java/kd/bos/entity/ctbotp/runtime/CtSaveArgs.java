/*
 * A save request a source tenant posts to the target tenant's ctSave: the rule and its versions,
 * both tenants, accounts and forms, the converted bills (plain or gzip-compressed), the source
 * sync logs, and the switches of the push (sync type, batch, async, repeat check, target bill
 * operation).
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.List;

import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.sync.SyncLog;

/**
 * 保存目标单参数
 */
public class CtSaveArgs {

    /**
     * Mirrors most of CtPushArgs, but names forms by sEntityKey and tEntityKey. It has no isTry,
     * defaultUser, tryUser, rootJobId or sourceOperate field, so those push values cannot reach
     * the target through this object.
     */
    private String syncType;
    private String ruleId;
    /**
     * The rule version ids are boxed Long and start null; unboxing an unset one throws
     * NullPointerException.
     */
    private Long ruleVerId;
    private Long ruleExtVerId;
    /**
     * The s-prefixed fields describe the source tenant and the t-prefixed fields the target
     * tenant. Their accessors keep the prefix lowercase after get or set (getsTenantCode,
     * settEntityKey), so callers must match these spellings.
     */
    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;
    /**
     * Holds the operation as a free string; nothing in this class limits its values.
     */
    private String targetBillOp;
    /**
     * The four switches start false, so a fresh request has the repeat check, batching, async and
     * auto-try all off until they are set.
     */
    private boolean checkPushAgain;
    private boolean batchPush;
    private boolean async;
    private boolean autoTry;
    /**
     * sSyncLogs starts null, not empty, so readers must check for null before iterating.
     */
    private List<SyncLog> sSyncLogs;
    /**
     * data and dataCompressStr are independent fields that both start null. This class neither
     * fills one from the other nor checks that only one of them is set.
     */
    private List<CtDataEntity> data;
    private String dataCompressStr;

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public Long getRuleVerId() {
        return ruleVerId;
    }

    public void setRuleVerId(Long ruleVerId) {
        this.ruleVerId = ruleVerId;
    }

    public Long getRuleExtVerId() {
        return ruleExtVerId;
    }

    public void setRuleExtVerId(Long ruleExtVerId) {
        this.ruleExtVerId = ruleExtVerId;
    }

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

    public String getTargetBillOp() {
        return targetBillOp;
    }

    public void setTargetBillOp(String targetBillOp) {
        this.targetBillOp = targetBillOp;
    }

    public boolean isCheckPushAgain() {
        return checkPushAgain;
    }

    public void setCheckPushAgain(boolean checkPushAgain) {
        this.checkPushAgain = checkPushAgain;
    }

    public boolean isBatchPush() {
        return batchPush;
    }

    public void setBatchPush(boolean batchPush) {
        this.batchPush = batchPush;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public boolean isAutoTry() {
        return autoTry;
    }

    public void setAutoTry(boolean autoTry) {
        this.autoTry = autoTry;
    }

    public List<SyncLog> getsSyncLogs() {
        return sSyncLogs;
    }

    public void setsSyncLogs(List<SyncLog> sSyncLogs) {
        this.sSyncLogs = sSyncLogs;
    }

    public List<CtDataEntity> getData() {
        return data;
    }

    /**
     * Stores the given list itself without copying, so later changes by the caller show up in the
     * request.
     */
    public void setData(List<CtDataEntity> data) {
        this.data = data;
    }

    public String getDataCompressStr() {
        return dataCompressStr;
    }

    public void setDataCompressStr(String dataCompressStr) {
        this.dataCompressStr = dataCompressStr;
    }
}
