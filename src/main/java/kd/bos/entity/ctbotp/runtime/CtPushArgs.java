/*
 * A push of selected source bills of this tenant by a convert rule (and its version) into a form
 * of another tenant: the two sides, the direction, the operation to run on the target bills, and
 * how the target's save is called (asynchronously, as which user, in batches).
 */
package kd.bos.entity.ctbotp.runtime;

/**
 * 下推参数
 */
public class CtPushArgs extends AbstractCtConvertServiceArgs {

    /**
     * The rule version ids below are boxed Long, so an unset version is null, and unboxing it
     * throws NullPointerException. CtSyncArgs extends this class, so every field here also travels
     * in a sync request.
     */
    private String ruleId;
    private Long ruleVerId;
    private Long ruleExtVerId;
    private String syncType;
    private String sourceEntityNumber;
    private String targetEntityNumber;
    /**
     * Fields prefixed with s hold the source side and fields prefixed with t hold the target side.
     * Their accessors keep that letter lowercase after get or set (getsTenantCode, settAccountId),
     * so callers must use these names exactly as written.
     */
    private String sTenantCode;
    private String sAccountId;
    private String tTenantCode;
    private String tAccountId;
    private String targetBillOp;
    /**
     * Every boolean switch starts false. On a fresh object, checkPushAgain, async, batchPush,
     * autoTry, isTry and defaultUser stay off until a setter turns them on.
     */
    private boolean checkPushAgain;
    private boolean async;
    private boolean batchPush;
    private boolean autoTry;
    /**
     * Because the field is named isTry, its accessors are isTry and setTry, and JavaBeans
     * introspection sees a property named try rather than isTry.
     */
    private boolean isTry;
    private boolean defaultUser;
    /**
     * tryUser is a boxed Long that starts null, and this class does not tie it to defaultUser or
     * isTry.
     */
    private Long tryUser;
    /**
     * rootJobId and sourceOperate are free strings that start null; this class neither fills nor
     * checks them.
     */
    private String rootJobId;
    private String sourceOperate;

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

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    /**
     * These form numbers are strings; CtSaveArgs names its forms by sEntityKey and tEntityKey
     * instead.
     */
    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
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

    /**
     * 目标单执行的操作：save、submit或audit
     */
    public String getTargetBillOp() {
        return targetBillOp;
    }

    /**
     * Accepts any string; nothing here limits it to save, submit or audit.
     */
    public void setTargetBillOp(String targetBillOp) {
        this.targetBillOp = targetBillOp;
    }

    public boolean isCheckPushAgain() {
        return checkPushAgain;
    }

    public void setCheckPushAgain(boolean checkPushAgain) {
        this.checkPushAgain = checkPushAgain;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public boolean isBatchPush() {
        return batchPush;
    }

    public void setBatchPush(boolean batchPush) {
        this.batchPush = batchPush;
    }

    public boolean isAutoTry() {
        return autoTry;
    }

    public void setAutoTry(boolean autoTry) {
        this.autoTry = autoTry;
    }

    public boolean isTry() {
        return isTry;
    }

    public void setTry(boolean isTry) {
        this.isTry = isTry;
    }

    public boolean isDefaultUser() {
        return defaultUser;
    }

    public void setDefaultUser(boolean defaultUser) {
        this.defaultUser = defaultUser;
    }

    /**
     * 以此用户调用目标租户
     */
    public Long getTryUser() {
        return tryUser;
    }

    public void setTryUser(Long tryUser) {
        this.tryUser = tryUser;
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
}
