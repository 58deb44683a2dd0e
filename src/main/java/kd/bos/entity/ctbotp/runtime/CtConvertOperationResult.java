/*
 * The outcome of a push on the source side: overall success, exception flag and message, the
 * per-bill report, and the source sync logs the push wrote.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.List;

import kd.bos.entity.ctbotp.sync.SyncLog;

/**
 * 下推结果
 */
public class CtConvertOperationResult {

    private boolean success;
    private boolean exception;
    private String message;
    private CtReportManager reporter = new CtReportManager();
    private List<SyncLog> sSyncLogs;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public CtReportManager getReporter() {
        return reporter;
    }

    public void setReporter(CtReportManager reporter) {
        this.reporter = reporter;
    }

    public List<SyncLog> getsSyncLogs() {
        return sSyncLogs;
    }

    public void setsSyncLogs(List<SyncLog> sSyncLogs) {
        this.sSyncLogs = sSyncLogs;
    }
}
