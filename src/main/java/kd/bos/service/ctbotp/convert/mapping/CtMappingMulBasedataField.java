/*
 * Maps a multi-select base-data field: the base-data rows of all source rows, each once, are sent
 * as a list.
 */
package kd.bos.service.ctbotp.convert.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.unionmode.CtGetListValue;

/**
 * 多选基础资料字段映射
 */
public class CtMappingMulBasedataField extends CtMappingBaseDataField {

    /**
     * Swaps the base union mode for a list mode with the same sum type and per-row value mode, so
     * calcMapValue gets each row's value instead of one aggregate.
     */
    @Override
    public void initialize(CtSingleRuleContext ruleContext, CtFieldMapItem fieldMapItem) {
        super.initialize(ruleContext, fieldMapItem);
        CtGetListValue listValue = new CtGetListValue(getFieldSumType());
        listValue.setValueMode(unionMode.getValueMode());
        unionMode = listValue;
    }

    @Override
    public Object calcMapValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties,
            List<DynamicObject> sourceRows) {
        List<Object> ids = new ArrayList<>();
        // The list mode returns a collection, and each entry may itself be a collection (one row's
        // multi-select value) or a single value.
        for (Object value : (Collection<?>) super.calcMapValue(baseDataPropInfoMap, fldProperties, sourceRows)) {
            for (Object item : value instanceof Collection ? (Collection<?>) value : java.util.Collections.singletonList(value)) {
                // Multi-select rows that carry fbasedataid are reduced to that id, and any other
                // value is kept as it is.
                Object id = item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")
                    ? ((DynamicObject) item).get("fbasedataid") : item;
                // Duplicates are dropped in first-seen order: rows giving [A, B] and [B, C] yield
                // [A, B, C].
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }
}
