/*
 * What the target tenant answers to a save request: overall success, exception flag and message,
 * the per-bill report, the numbers of the saved target bills and the links of those bills.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ctbotp.link.CtBillLk;

/**
 * 保存目标单结果
 */
public class CtSaveOperationResult {

    private boolean success;
    private boolean exception;
    private String message;
    private CtReportManager reporter = new CtReportManager();
    private Map<Long, String> tBillNoMap = new HashMap<>();
    private List<CtBillLk> ctBillLks = new ArrayList<>();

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

    public Map<Long, String> gettBillNoMap() {
        return tBillNoMap;
    }

    public void settBillNoMap(Map<Long, String> tBillNoMap) {
        this.tBillNoMap = tBillNoMap;
    }

    public List<CtBillLk> getCtBillLks() {
        return ctBillLks;
    }

    public void setCtBillLks(List<CtBillLk> ctBillLks) {
        this.ctBillLks = ctBillLks;
    }
}
