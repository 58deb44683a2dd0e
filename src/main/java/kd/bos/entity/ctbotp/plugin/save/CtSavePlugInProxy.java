/*
 * Passes each save event to the plug-ins of one save request, in order.
 */
package kd.bos.entity.ctbotp.plugin.save;

import java.util.List;

import kd.bos.entity.ctbotp.plugin.save.args.AfterBatchSetBaseDataEventArg;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeFieldMappingEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;

/**
 * 保存插件代理
 */
public class CtSavePlugInProxy {

    /**
     * The list is stored as given, not copied, so later changes to the caller's list change which
     * plug-ins receive events, and a null list fails on the first fire call.
     */
    private final List<ICtSavePlugIn> plugIns;

    public CtSavePlugInProxy(List<ICtSavePlugIn> plugIns) {
        this.plugIns = plugIns;
    }

    /**
     * Each fire method calls the plug-ins in list order with the same event object, so a later
     * plug-in sees what earlier ones changed, and an exception from one plug-in stops the rest.
     */
    public void firebeBoreFieldMapping(BeforeFieldMappingEventArgs e) {
        plugIns.forEach(p -> p.beforeFieldMapping(e));
    }

    public void fireAfterBatchSetBaseData(AfterBatchSetBaseDataEventArg e) {
        plugIns.forEach(p -> p.afterBatchSetBaseData(e));
    }

    public void fireBeforeSave(BeforeSaveEventArgs e) {
        plugIns.forEach(p -> p.beforeSave(e));
    }

    public void fireAfterTargetBillOperation(AfterTargetBillOperationEventArgs e) {
        plugIns.forEach(p -> p.afterTargetBillOperation(e));
    }
}
