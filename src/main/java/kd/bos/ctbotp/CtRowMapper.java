/*
 * Moves beans to and from entity data rows through fastjson. toRows reads a bean as a JSON object
 * and copies each key onto the matching property, and toBeans builds a JSON object from a row and
 * parses it into the bean class. save and saveNew persist beans through toRows and fill in a
 * missing createtime, and load reads rows and converts them with toBeans.
 */
package kd.bos.ctbotp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 在关联关系、路线、同步记录等对象与其实体数据行之间转换、存取。对象属性与实体字段按名称对应（不分大小写），
 * 以 _tag 结尾的长文本字段对应去掉后缀的属性（如 desc_tag 与 desc）。
 */
public class CtRowMapper {

    private static final String TAG = "_tag";

    private static final String CREATE_TIME = "createtime";

    public static DynamicObject[] toRows(String entityNumber, Collection<?> beans) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityNumber);
        List<DynamicObject> rows = new ArrayList<>(beans.size());
        for (Object bean : beans) {
            DynamicObject row = new DynamicObject(type);
            for (Map.Entry<String, Object> e : ((JSONObject) JSON.toJSON(bean)).entrySet()) {
                // A key with no property of its own falls back to the same name with _tag
                // appended, and a key that matches neither is dropped.
                IDataEntityProperty p = type.getProperties().get(e.getKey());
                if (p == null) {
                    p = type.getProperties().get(e.getKey() + TAG);
                }
                if (p != null) {
                    // Numbers bound for a Long property are widened, so an Integer 5 from JSON is
                    // stored as 5L; other values are stored as fastjson produced them.
                    row.set(p.getName(), e.getValue() instanceof Number && p.getPropertyType() == Long.class
                            ? ((Number) e.getValue()).longValue() : e.getValue());
                }
            }
            rows.add(row);
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public static <T> List<T> toBeans(DynamicObject[] rows, Class<T> beanClass) {
        List<T> beans = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            JSONObject json = new JSONObject();
            for (IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
                String name = p.getName();
                // This reverses toRows: desc_tag is put under desc, so the bean sees the plain
                // name.
                json.put(name.endsWith(TAG) ? name.substring(0, name.length() - TAG.length()) : name, row.get(name));
            }
            beans.add(JSON.parseObject(json.toJSONString(), beanClass));
        }
        return beans;
    }

    /** 存入对象，未给创建时间的记为当前时间；返回存入的行。 */
    public static DynamicObject[] save(String entityNumber, Collection<?> beans) {
        DynamicObject[] rows = toRows(entityNumber, beans);
        Date now = new Date();
        for (DynamicObject row : rows) {
            // Only rows whose entity has a createtime property and whose bean left it null get the
            // timestamp, which is taken once for the whole batch.
            if (row.containsProperty(CREATE_TIME) && row.get(CREATE_TIME) == null) {
                row.set(CREATE_TIME, now);
            }
        }
        SaveServiceHelper.save(rows);
        return rows;
    }

    /** 存入还没存过的对象：sameAs 给出与对象相同的已存行的过滤。 */
    public static <T> void saveNew(String entityNumber, Collection<T> beans, Function<T, QFilter> sameAs) {
        List<T> adds = new ArrayList<>(beans.size());
        for (T bean : beans) {
            // Each bean is checked only against stored rows, by one query capped at one row.
            if (BusinessDataServiceHelper.load(entityNumber, null, sameAs.apply(bean).toArray(), null, 1).length == 0) {
                adds.add(bean);
            }
        }
        save(entityNumber, adds);
    }

    /** 按条件读出对象，orderBy 与 top 同 BusinessDataServiceHelper.load（top 小于0不限条数）。 */
    public static <T> List<T> load(String entityNumber, QFilter[] filters, String orderBy, int top, Class<T> beanClass) {
        return toBeans(BusinessDataServiceHelper.load(entityNumber, null, filters, orderBy, top), beanClass);
    }
}
