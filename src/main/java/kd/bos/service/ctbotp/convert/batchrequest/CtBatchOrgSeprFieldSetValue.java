/*
 * Base-data values queued for target rows, each given by the id of a row of this tenant or by the
 * number of a row of the target tenant (a text, as a constant names it). batchDo looks the ids up
 * in one query per base-data form and writes each row as its id, number and master id (a list for
 * a multi-select field); ids with no row are left out.
 */
package kd.bos.service.ctbotp.convert.batchrequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.ctbotp.CtDataBaseDataValue;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 基础资料批量赋值
 */
public class CtBatchOrgSeprFieldSetValue {

    private final List<Object[]> requests = new ArrayList<>();

    /**
     * 排队：目标字段、目标行、基础资料标识、基础资料id或编码、是否多选
     */
    public void add(CtDataEntityField targetFieldProp, CtDataEntity activeRow, String baseEntityId, List<Object> ids, boolean list) {
        requests.add(new Object[] {targetFieldProp, activeRow, baseEntityId, ids, list});
    }

    @SuppressWarnings("unchecked")
    public void batchDo() {
        Map<String, Set<Object>> idsByEntity = new HashMap<>();
        for (Object[] request : requests) {
            for (Object id : (List<Object>) request[3]) {
                if (id instanceof Number) {
                    idsByEntity.computeIfAbsent((String) request[2], k -> new LinkedHashSet<>()).add(((Number) id).longValue());
                }
            }
        }
        Map<String, Map<Object, DynamicObject>> rows = new HashMap<>();
        for (Map.Entry<String, Set<Object>> entity : idsByEntity.entrySet()) {
            rows.put(entity.getKey(), BusinessDataServiceHelper.loadFromCache(entity.getValue().toArray(), entity.getKey()));
        }
        for (Object[] request : requests) {
            List<CtDataBaseDataValue> values = new ArrayList<>();
            for (Object id : (List<Object>) request[3]) {
                DynamicObject row = id instanceof Number ? rows.get((String) request[2]).get(((Number) id).longValue()) : null;
                if (row != null) {
                    values.add(toValue(row));
                } else if (!(id instanceof Number)) {
                    CtDataBaseDataValue value = new CtDataBaseDataValue();
                    value.setNumber(String.valueOf(id));
                    values.add(value);
                }
            }
            CtDataEntityFieldValue value = CtDataEntityFieldValue.CreateBaseDataListValue(values);
            if (!(Boolean) request[4]) {
                value = new CtDataEntityFieldValue();
                value.setBaseDataValue(values.isEmpty() ? null : values.get(0));
            }
            ((CtDataEntityField) request[0]).setValue((CtDataEntity) request[1], value);
        }
        requests.clear();
    }

    private static CtDataBaseDataValue toValue(DynamicObject row) {
        CtDataBaseDataValue value = new CtDataBaseDataValue();
        value.setId(String.valueOf(row.getPkValue()));
        if (row.getDataEntityType() instanceof BasedataEntityType) {
            BasedataEntityType type = (BasedataEntityType) row.getDataEntityType();
            value.setNumber(row.getString(type.getNumberProperty()));
            if (StringUtils.isNotBlank(type.getMasteridPropName())) {
                value.setMasterId(row.getString(type.getMasteridPropName()));
            }
        }
        return value;
    }
}
