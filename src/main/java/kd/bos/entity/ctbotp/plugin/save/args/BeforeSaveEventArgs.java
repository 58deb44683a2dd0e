/*
 * Event before the target bills are saved; a plug-in may replace the bills to save.
 */
package kd.bos.entity.ctbotp.plugin.save.args;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 保存前事件参数
 */
public class BeforeSaveEventArgs {

    private List<DynamicObject> dynamicObjects;

    public BeforeSaveEventArgs(List<DynamicObject> dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public List<DynamicObject> getDynamicObjects() {
        return dynamicObjects;
    }
}
