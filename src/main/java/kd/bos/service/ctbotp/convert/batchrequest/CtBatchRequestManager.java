/*
 * The values of one mapping pass that need lookups (base data, flex values, referenced bills,
 * attachments): mappings queue them here, and batchDo works them out together and writes them.
 */
package kd.bos.service.ctbotp.convert.batchrequest;

import java.util.ArrayList;
import java.util.List;

import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.CtSingleRuleResultManager;
import kd.bos.service.ctbotp.convert.compiler.AbstractCtEntityMap;

/**
 * 批量赋值请求管理
 */
public class CtBatchRequestManager {

    /**
     * The base-data queue is built without arguments; the flex and reference-bill queues need the
     * rule context.
     */
    private final CtBatchOrgSeprFieldSetValue batchOrgSepr = new CtBatchOrgSeprFieldSetValue();
    private final CtBatchFlexFieldSetValue batchFlex;
    private final CtBatchRefBillFieldSetValue batchRefBill;
    private final AttachmentBatch batchAttachment = new AttachmentBatch();

    /**
     * 附件字段请求
     */
    public static class AttachmentBatch {

        /**
         * The list is handed out as is, and mappings append their attachment requests to it
         * through getRequests.
         */
        private final List<CtAttachmentFieldSetValueRequest> requests = new ArrayList<>();

        public List<CtAttachmentFieldSetValueRequest> getRequests() {
            return requests;
        }
    }

    public CtBatchRequestManager(CtSingleRuleContext ruleContext, CtSingleRuleResultManager ruleResultManager, AbstractCtEntityMap entityMap) {
        this.batchFlex = new CtBatchFlexFieldSetValue(ruleContext);
        // The reference-bill queue also gets the result manager and the entity map of this pass.
        this.batchRefBill = new CtBatchRefBillFieldSetValue(ruleContext, ruleResultManager, entityMap);
    }

    public CtBatchOrgSeprFieldSetValue getBatchOrgSepr() {
        return batchOrgSepr;
    }

    public CtBatchFlexFieldSetValue getBatchFlex() {
        return batchFlex;
    }

    public CtBatchRefBillFieldSetValue getBatchRefBill() {
        return batchRefBill;
    }

    public AttachmentBatch getBatchAttachment() {
        return batchAttachment;
    }

    /**
     * Runs the queues in a fixed order: base data, flex values, referenced bills, then each
     * attachment request one at a time, each reading its own source bill.
     */
    public void batchDo() {
        batchOrgSepr.batchDo();
        batchFlex.batchDo();
        batchRefBill.batchDo();
        for (CtAttachmentFieldSetValueRequest request : batchAttachment.getRequests()) {
            request.setValue();
        }
    }
}
