/*
 * Event after the target bills were saved (and submitted and audited when asked): the ids that
 * went through each step, the failures and the links of the bills.
 */
package kd.bos.entity.ctbotp.plugin.save.args;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.ctbotp.link.CtBillLk;

/**
 * 目标单操作后事件参数
 */
public class AfterTargetBillOperationEventArgs {

    private Set<Long> saveSuccessIds;
    private Set<Long> submitSuccessIds;
    private Set<Long> auditSuccessIds;
    private Map<Long, String> failIds;
    private List<CtBillLk> ctBillLks;

    public Set<Long> getSaveSuccessIds() {
        return saveSuccessIds;
    }

    public void setSaveSuccessIds(Set<Long> saveSuccessIds) {
        this.saveSuccessIds = saveSuccessIds;
    }

    public void setSubmitSuccessIds(Set<Long> submitSuccessIds) {
        this.submitSuccessIds = submitSuccessIds;
    }

    public void setAuditSuccessIds(Set<Long> auditSuccessIds) {
        this.auditSuccessIds = auditSuccessIds;
    }

    public void setFailIds(Map<Long, String> failIds) {
        this.failIds = failIds;
    }

    public List<CtBillLk> getCtBillLks() {
        return ctBillLks;
    }

    public void setCtBillLks(List<CtBillLk> ctBillLks) {
        this.ctBillLks = ctBillLks;
    }
}
