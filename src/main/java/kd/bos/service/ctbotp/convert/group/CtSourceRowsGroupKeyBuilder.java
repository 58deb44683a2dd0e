/*
 * Reads the group key of a source row from the given source fields.
 */
package kd.bos.service.ctbotp.convert.group;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.getvaluemode.CtGetSourceFieldValue;
import kd.bos.service.ctbotp.convert.var.ICtVariableMode;

/**
 * 源单行分组键构造器
 */
public class CtSourceRowsGroupKeyBuilder {

    /**
     * One reader per grouping field key, in the order given; that order is the order of values in
     * each key.
     */
    private final List<CtGetSourceFieldValue> readers = new ArrayList<>();

    /**
     * An empty key list yields an empty key for every row, so all rows fall into one group.
     */
    public CtSourceRowsGroupKeyBuilder(CtSingleRuleContext ruleContext, String... fieldKeys) {
        for (String fieldKey : fieldKeys) {
            readers.add(new CtGetSourceFieldValue(ruleContext, fieldKey));
        }
    }

    /**
     * 分组字段变量
     */
    public List<ICtVariableMode> getVars() {
        // All grouping fields as variables, so callers can load them with the source rows.
        List<ICtVariableMode> vars = new ArrayList<>();
        for (CtGetSourceFieldValue reader : readers) {
            vars.addAll(reader.getVars());
        }
        return vars;
    }

    public CtSourceRowsGroupKey getFldValues(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> srcFldPropertys, DynamicObject row) {
        // Values follow reader order; a missing field value is added as null and still takes part
        // in the key.
        List<Object> values = new ArrayList<>(readers.size());
        for (CtGetSourceFieldValue reader : readers) {
            values.add(reader.getValue(baseDataPropInfoMap, srcFldPropertys, row));
        }
        // The key normalises numbers, so rows whose field holds 2 and 2.00 get equal keys and land
        // in the same group.
        return new CtSourceRowsGroupKey(values);
    }
}
