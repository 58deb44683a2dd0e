/*
 * Event after the base-data fields of the target bills were filled in one batch.
 */
package kd.bos.entity.ctbotp.plugin.save.args;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtDataEntity;

/**
 * 批量填写基础资料后事件参数
 */
public class AfterBatchSetBaseDataEventArg {

    private final List<CtDataEntity> ctDataEntities;
    private final List<DynamicObject> dynamicObjects;

    public AfterBatchSetBaseDataEventArg(List<CtDataEntity> ctDataEntities, List<DynamicObject> dynamicObjects) {
        this.ctDataEntities = ctDataEntities;
        this.dynamicObjects = dynamicObjects;
    }
}
