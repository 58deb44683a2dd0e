/*
 * A value that is the same for every row.
 */
package kd.bos.service.ctbotp.convert.getvaluemode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.service.ctbotp.convert.var.ICtVariableMode;

/**
 * 常量取值
 */
public class CtGetConstValue implements ICtGetValueMode {

    /**
     * May be any object, including null; condition compilers use Boolean.TRUE so every row passes.
     */
    private final Object constValue;

    public CtGetConstValue(Object constValue) {
        this.constValue = constValue;
    }

    public Object getConstValue() {
        return constValue;
    }

    @Override
    public List<ICtVariableMode> getVars() {
        // A constant reads no source field, so nothing extra is loaded for it.
        return Collections.emptyList();
    }

    @Override
    public Object getValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties, DynamicObject row) {
        // Ignores the row and both maps and returns the same object on every call.
        return constValue;
    }
}
