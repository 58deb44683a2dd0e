/*
 * The outcome of one way of finding a target bill's main organisation: the organisation, or why
 * it could not be used.
 */
package kd.bos.service.ctbotp.save.org;

/**
 * 主组织取值结果
 */
public class CtSaveMainOrgResult {

    public enum FailType {
        /** 作为单据的错误报告 */
        NORMAL_REPORT
    }

    private final Long orgId;
    private final String failMessage;
    private final FailType failType;

    private CtSaveMainOrgResult(Long orgId, String failMessage, FailType failType) {
        this.orgId = orgId;
        this.failMessage = failMessage;
        this.failType = failType;
    }

    public static CtSaveMainOrgResult success(Long orgId) {
        return new CtSaveMainOrgResult(orgId, null, null);
    }

    public static CtSaveMainOrgResult fail(String failMessage, FailType failType) {
        return new CtSaveMainOrgResult(null, failMessage, failType);
    }

    public boolean isSuccess() {
        return failType == null;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getFailMessage() {
        return failMessage;
    }
}
