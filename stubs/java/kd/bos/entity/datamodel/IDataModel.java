/*
 * Stand-in for the host platform's data model contract (the members the module calls).
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    void beginInit();

    void endInit();

    /** Makes a new bill from the defaults and makes it the model's data. */
    Object createNewData();

    /** Removes entry rows that hold no value. */
    void clearNoDataRow();

    DynamicObject getDataEntity();

    Object getContextVariable(String key);
}
