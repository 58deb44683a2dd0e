/*
 * Stand-in for the host platform's type of an annotated POJO: the getters marked with
 * SimplePropertyAttribute are its properties, the class's DataEntityTypeAttribute names the
 * entity and table. The ORM stand-in stores such objects by converting them to and from
 * DynamicObject.
 */
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DataEntityType extends DynamicObjectType {

    private static final Map<Class<?>, DataEntityType> TYPES = new ConcurrentHashMap<>();

    private final Class<?> pojoClass;
    private final Map<String, Method[]> accessors = new ConcurrentHashMap<>();

    private DataEntityType(Class<?> pojoClass) {
        this.pojoClass = pojoClass;
        DataEntityTypeAttribute attr = pojoClass.getAnnotation(DataEntityTypeAttribute.class);
        setName(attr != null && !attr.name().isEmpty() ? attr.name() : pojoClass.getSimpleName());
        setAlias(attr != null && !attr.tableName().isEmpty() ? attr.tableName() : null);
        for (Method getter : pojoClass.getMethods()) {
            SimplePropertyAttribute pa = getter.getAnnotation(SimplePropertyAttribute.class);
            if (pa == null || getter.getParameterCount() != 0) {
                continue;
            }
            String bean = getter.getName().replaceFirst("^(get|is)", "");
            String name = pa.name().isEmpty() ? bean.toLowerCase() : pa.name();
            Method setter;
            try {
                setter = pojoClass.getMethod("set" + bean, getter.getReturnType());
            } catch (NoSuchMethodException e) {
                setter = null;
            }
            Class<?> t = box(getter.getReturnType());
            DynamicSimpleProperty p = new DynamicSimpleProperty(name, t, null);
            p.setAlias(pa.alias().isEmpty() ? name : pa.alias());
            p.setPrimaryKey(pa.isPrimaryKey());
            p.setDbIgnore(pa.isDbIgnore());
            addProperty(p);
            accessors.put(name, new Method[] {getter, setter});
        }
    }

    public static DataEntityType getDataEntityType(Class<?> pojoClass) {
        return TYPES.computeIfAbsent(pojoClass, DataEntityType::new);
    }

    /** The POJO's values as a DynamicObject of this type. */
    public DynamicObject toDynamicObject(Object pojo) {
        DynamicObject obj = new DynamicObject(this);
        try {
            for (IDataEntityProperty p : getProperties()) {
                obj.set(p.getName(), accessors.get(p.getName())[0].invoke(pojo));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }

    /** Copies a DynamicObject of this type onto the POJO. */
    public Object fill(Object pojo, DynamicObject obj) {
        try {
            for (IDataEntityProperty p : getProperties()) {
                Method setter = accessors.get(p.getName())[1];
                Object v = obj.get(p.getName());
                if (setter != null && (v != null || !setter.getParameterTypes()[0].isPrimitive())) {
                    setter.invoke(pojo, convert(v, setter.getParameterTypes()[0]));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return pojo;
    }

    /** The POJO's values by property name. */
    public Map<String, Object> toMap(Object pojo) {
        DynamicObject obj = toDynamicObject(pojo);
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            map.put(p.getName(), obj.get(p.getName()));
        }
        return map;
    }

    /** Sets the POJO's values from a map by property name; other keys are left out. */
    public Object fill(Object pojo, Map<String, ?> values) {
        DynamicObject obj = toDynamicObject(pojo);
        values.forEach((k, v) -> {
            if (obj.containsProperty(k)) {
                obj.set(k, v);
            }
        });
        return fill(pojo, obj);
    }

    @Override
    public Object createInstance() {
        try {
            return pojoClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object convert(Object v, Class<?> target) {
        Class<?> t = box(target);
        if (v == null || t.isInstance(v)) {
            return v;
        }
        if (t == Long.class) {
            return ((Number) v).longValue();
        }
        if (t == Integer.class) {
            return ((Number) v).intValue();
        }
        if (t == String.class) {
            return v.toString();
        }
        if (t == Boolean.class) {
            return Boolean.valueOf(v.toString());
        }
        return v;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        return c == long.class ? Long.class : c == int.class ? Integer.class : c == boolean.class ? Boolean.class
            : c == double.class ? Double.class : c;
    }
}
