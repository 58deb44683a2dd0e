/*
 * A plug-in of the target-side save: called around field mapping, base-data filling, saving and
 * the target bill operation of each save request.
 */
package kd.bos.entity.ctbotp.plugin.save;

import kd.bos.entity.ctbotp.plugin.save.args.AfterBatchSetBaseDataEventArg;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeFieldMappingEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;

/**
 * 保存插件
 */
public interface ICtSavePlugIn {

    default void beforeFieldMapping(BeforeFieldMappingEventArgs e) {
    }

    default void afterBatchSetBaseData(AfterBatchSetBaseDataEventArg e) {
    }

    default void beforeSave(BeforeSaveEventArgs e) {
    }

    default void afterTargetBillOperation(AfterTargetBillOperationEventArgs e) {
    }
}
