/*
 * Holds the queued field writes of a save request that need a lookup in this tenant, and runs
 * them once all target rows are built: base-data fields, referenced bills and flex fields.
 */
package kd.bos.service.ctbotp.save.batchrequest;

import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;

/**
 * 批量请求管理
 */
public class CtSaveBatchRequestManager {

    /**
     * This field is only set through its setter. initialize does not touch it, and the helpers get
     * the result manager passed to initialize instead.
     */
    private CtSaveResultManager ctSaveResultManager;
    private CtSaveBatchOrgSeprFieldSetValue batchOrgSepr;
    private CtSaveBatchRefBillFieldSetValue batchRefBill;
    private CtSaveBatchFlexFieldSetValue batchFlexField;

    /**
     * Must run before any getter or batch method, because until then the three helpers are null.
     * The flex helper is given null where the ref-bill helper is given the context.
     */
    public void initialize(CtSaveContext context, CtSaveResultManager resultManager) {
        batchOrgSepr = new CtSaveBatchOrgSeprFieldSetValue(resultManager);
        batchRefBill = new CtSaveBatchRefBillFieldSetValue(context, resultManager);
        batchFlexField = new CtSaveBatchFlexFieldSetValue(null, resultManager);
    }

    public CtSaveResultManager getCtSaveResultManager() {
        return ctSaveResultManager;
    }

    public void setCtSaveResultManager(CtSaveResultManager ctSaveResultManager) {
        this.ctSaveResultManager = ctSaveResultManager;
    }

    public CtSaveBatchOrgSeprFieldSetValue getBatchOrgSepr() {
        return batchOrgSepr;
    }

    public CtSaveBatchRefBillFieldSetValue getBatchRefBill() {
        return batchRefBill;
    }

    public CtSaveBatchFlexFieldSetValue getBatchFlexField() {
        return batchFlexField;
    }

    /**
     * Each batchSet method runs its helper's batchDo over that helper's queued requests. The
     * callers decide the order.
     */
    public void batchSetBasedataValue() {
        batchOrgSepr.batchDo();
    }

    public void batchSetRefBillValue() {
        batchRefBill.batchDo();
    }

    public void batchSetFlexValue() {
        batchFlexField.batchDo();
    }

    /**
     * 基础资料设值后无其他字段需按其取值
     */
    public void batchAfterSetBasedataValue() {
    }

    /**
     * 多类别基础资料随其他基础资料一起设值
     */
    public void batchSetItemClassValue() {
    }

    /**
     * 附件面板数据在保存后另行保存
     */
    public void batchSetAttachmentValue() {
    }
}
