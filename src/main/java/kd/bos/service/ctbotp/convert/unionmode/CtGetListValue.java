/*
 * The rows' values as a list, each value once, in row order.
 */
package kd.bos.service.ctbotp.convert.unionmode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.entity.ctbotp.CtFieldSumType;

/**
 * 列表取值
 */
public class CtGetListValue extends CtGetAggValue {

    /**
     * The sum type only picks the first row or all rows here; no arithmetic is done.
     */
    public CtGetListValue(CtFieldSumType sumType) {
        super(sumType);
    }

    @Override
    public Object getValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties, List<DynamicObject> rows) {
        // First with rows limits the list to the first row; empty rows, a null sum type and any
        // other type use all rows.
        List<DynamicObject> used = sumType == CtFieldSumType.First && !rows.isEmpty() ? rows.subList(0, 1) : rows;
        // Nulls are already dropped, and the LinkedHashSet removes values equal by equals while
        // keeping first-seen order.
        return new ArrayList<>(new LinkedHashSet<>(values(baseDataPropInfoMap, fldProperties, used)));
    }
}
