/*
 * The value of one source field on the row.
 */
package kd.bos.service.ctbotp.convert.getvaluemode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;
import kd.bos.service.ctbotp.convert.var.ICtVariableMode;

/**
 * 源单字段取值
 */
public class CtGetSourceFieldValue implements ICtGetValueMode {

    /**
     * The only variable, so getVars always has one element.
     */
    private final CtSourceFieldVariable var;

    public CtGetSourceFieldValue(CtSingleRuleContext ruleContext, String fieldKey) {
        // The key is resolved against the source bill type; callers pass keys such as "id" or
        // "<entry>.id".
        this.var = new CtSourceFieldVariable(ruleContext.getContext().getSourceMainType(), fieldKey);
    }

    public String getFullPropName() {
        return var.getFullPropName();
    }

    @Override
    public List<ICtVariableMode> getVars() {
        // Callers such as CtLinkEntityMap take element 0 as this field's variable to register it
        // for loading.
        return Collections.singletonList(var);
    }

    @Override
    public Object getValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties, DynamicObject row) {
        // Reads the row through fldProperties only; baseDataPropInfoMap is ignored.
        return var.getValue(fldProperties, row);
    }
}
