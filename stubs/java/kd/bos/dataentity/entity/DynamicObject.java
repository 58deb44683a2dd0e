/*
 * Stand-in for the host platform's dynamic object: the values of one row of a DynamicObjectType,
 * by property name. A reference (complex) property holds the referenced row, or its id until it
 * is first read, when the row is loaded; "<name>_id" reads the referenced id and "<name>.<prop>"
 * a property of the referenced row. An entry property holds a DynamicObjectCollection of its rows.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {

    /** Loads a referenced row by id; set by the ORM stand-in. */
    public static java.util.function.BiFunction<Object, DynamicObjectType, DynamicObject> refLoader;

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();
    private Object parent;
    private kd.bos.context.RequestContext loadContext;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicProperty && ((DynamicProperty) p).getDefaultValue() != null) {
                values.put(p.getName(), ((DynamicProperty) p).getDefaultValue());
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The tenant context the object was read in; its references are read in it too. */
    public void setLoadContext(kd.bos.context.RequestContext loadContext) {
        this.loadContext = loadContext;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        return type.getPrimaryKey() == null ? null : get(type.getPrimaryKey().getName());
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public Object get(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            int dot = name.indexOf('.');
            if (dot > 0 && type.getProperty(name.substring(0, dot)) instanceof DynamicComplexProperty) {
                DynamicObject ref = (DynamicObject) get(name.substring(0, dot));
                return ref == null ? null : ref.get(name.substring(dot + 1));
            }
            if (name.endsWith("_id")) {
                DynamicProperty ref = type.getProperty(name.substring(0, name.length() - 3));
                if (ref instanceof DynamicComplexProperty) {
                    Object v = values.get(ref.getName());
                    return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : (v == null ? 0L : v);
                }
            }
            return values.get(name);
        }
        Object v = values.get(p.getName());
        if (p instanceof DynamicCollectionProperty && v == null) {
            DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicCollectionProperty) p).getItemType(), this);
            values.put(p.getName(), rows);
            return rows;
        }
        if (p instanceof DynamicComplexProperty && v != null && !(v instanceof DynamicObject)) {
            DynamicObjectType refType = ((DynamicComplexProperty) p).getComplexType();
            kd.bos.context.RequestContext old = kd.bos.context.RequestContext.get();
            DynamicObject ref;
            try {
                if (loadContext != null) {
                    kd.bos.context.RequestContext.set(loadContext);
                }
                ref = refLoader == null || refType == null ? null : refLoader.apply(v, refType);
            } finally {
                kd.bos.context.RequestContext.set(old);
            }
            if (ref != null) {
                values.put(p.getName(), ref);
            }
            return ref;
        }
        return v;
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p == null && name.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) instanceof DynamicComplexProperty) {
            p = type.getProperty(name.substring(0, name.length() - 3));
        }
        String key = p == null ? name : p.getName();
        if (p instanceof DynamicComplexProperty && value instanceof Number && ((Number) value).longValue() == 0L) {
            value = null;
        }
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        values.put(key, value);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObject getDynamicObject(IDataEntityProperty property) {
        return getDynamicObject(property.getName());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString || v == null) {
            return (ILocaleString) v;
        }
        return new LocaleString(v.toString());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
