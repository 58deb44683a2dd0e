/*
 * How a value is taken from one source row: a constant, a source field or an expression over
 * source fields.
 */
package kd.bos.service.ctbotp.convert.getvaluemode;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.service.ctbotp.convert.var.ICtVariableMode;

/**
 * 取值方式
 */
public interface ICtGetValueMode {

    /**
     * 取值用到的变量
     */
    List<ICtVariableMode> getVars();

    /**
     * 从源单行取值
     * @param fldProperties 变量名到源单行列的映射
     */
    Object getValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties, DynamicObject row);
}
