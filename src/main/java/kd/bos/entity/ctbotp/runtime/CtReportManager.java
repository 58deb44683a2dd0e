/*
 * The outcome of a push or save per bill: the ids saved, submitted and audited, the failed ids
 * with their messages, and the overall success, exception flag and message.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 推送结果报告
 */
public class CtReportManager {

    /**
     * success and exception start false and are set independently of the id collections, so a
     * report can list saved ids while success is still false.
     */
    private boolean success;
    private boolean exception;
    private String errorMsg;
    /**
     * The three success sets are HashSets: adding the same id twice keeps one copy, and iteration
     * order does not follow the order of adding.
     */
    private Set<Long> successIds = new HashSet<>();
    private Set<Long> submitSuccessIds = new HashSet<>();
    private Set<Long> auditSuccessIds = new HashSet<>();
    /**
     * The LinkedHashMap keeps failures in the order they were first added; adding a failed id
     * again replaces its message but keeps its original position.
     */
    private Map<Long, String> failIds = new LinkedHashMap<>();

    public void addFailId(Long id, String message) {
        failIds.put(id, message);
    }

    /**
     * addAll throws NullPointerException when the given collection is null, and also after
     * setSuccessIds(null) has replaced the set; the submit and audit adders behave the same way.
     */
    public void addSuccessIds(Collection<Long> ids) {
        successIds.addAll(ids);
    }

    public void addSubmitSuccessIds(Collection<Long> ids) {
        submitSuccessIds.addAll(ids);
    }

    public void addAuditSuccessIds(Collection<Long> ids) {
        auditSuccessIds.addAll(ids);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isException() {
        return exception;
    }

    public void setException(boolean exception) {
        this.exception = exception;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Set<Long> getSuccessIds() {
        return successIds;
    }

    /**
     * Stores the given set itself, so later adds go into the caller's set. If that set rejects
     * changes, addSuccessIds throws UnsupportedOperationException.
     */
    public void setSuccessIds(Set<Long> successIds) {
        this.successIds = successIds;
    }

    public Set<Long> getSubmitSuccessIds() {
        return submitSuccessIds;
    }

    public void setSubmitSuccessIds(Set<Long> submitSuccessIds) {
        this.submitSuccessIds = submitSuccessIds;
    }

    public Set<Long> getAuditSuccessIds() {
        return auditSuccessIds;
    }

    public void setAuditSuccessIds(Set<Long> auditSuccessIds) {
        this.auditSuccessIds = auditSuccessIds;
    }

    public Map<Long, String> getFailIds() {
        return failIds;
    }

    public void setFailIds(Map<Long, String> failIds) {
        this.failIds = failIds;
    }
}
