/*
 * How the values of the source rows merged into one target row combine into one field value.
 */
package kd.bos.service.ctbotp.convert.unionmode;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;

/**
 * 聚合方式
 */
public interface ICtUnionMode {

    /**
     * 每行的取值方式
     */
    ICtGetValueMode getValueMode();

    void setValueMode(ICtGetValueMode valueMode);

    /**
     * 各行取值后的聚合值
     */
    Object getValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties, List<DynamicObject> rows);
}
