/*
 * Stand-in for the host platform's data reader: loads dynamic objects (and annotated POJOs)
 * with their entry rows from the tables BusinessDataWriter keeps.
 */
package kd.bos.data;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class BusinessDataReader {

    static {
        DynamicObject.refLoader = (id, type) -> {
            DynamicObject[] found = load(new Object[] {id}, type, true);
            return found.length == 0 ? null : found[0];
        };
    }

    /**
     * The loadReferenceData flag is ignored in this stub, and rows come back the same whether it
     * is true or false. In the platform it decides whether referenced objects are loaded along
     * with the rows.
     */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type, Boolean loadReferenceData) {
        if (pks == null || pks.length == 0) {
            return new DynamicObject[0];
        }
        List<Object> params = new ArrayList<>();
        StringBuilder in = new StringBuilder();
        for (Object pk : pks) {
            in.append(in.length() == 0 ? "?" : ", ?");
            params.add(DB.toJdbc(pk));
        }
        List<DynamicObject> rows = select(type, type.getPrimaryKey().getAlias() + " IN (" + in + ")", params.toArray(), null);
        Map<String, DynamicObject> byId = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            byId.put(String.valueOf(row.getPkValue()), row);
        }
        List<DynamicObject> ordered = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject row = byId.remove(String.valueOf(pk));
            if (row != null) {
                ordered.add(row);
            }
        }
        return ordered.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return load(pks, type, true);
    }

    /**
     * This stub reads the database on every call and keeps no cache, unlike the platform, which
     * serves objects it already holds from its data cache.
     */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject obj : load(pks, type, true)) {
            map.put(obj.getPkValue(), obj);
        }
        return map;
    }

    /** One object, or null; a POJO when the type is an annotated class. */
    public static Object read(Object pk, IDataEntityType type, boolean loadReferenceData) {
        DynamicObject[] found = load(new Object[] {pk}, (DynamicObjectType) type, loadReferenceData);
        if (found.length == 0) {
            return null;
        }
        if (type instanceof DataEntityType) {
            return ((DataEntityType) type).fill(type.createInstance(), found[0]);
        }
        return found[0];
    }

    /** References are read when first used, so there is nothing to fill ahead. */
    public static void loadRefence(Object[] dataEntities, DynamicObjectType type) {
    }

    /** The ids of the objects matching the filters, in the given order, at most top (-1: all). */
    public static Object[] queryPks(DynamicObjectType type, QFilter[] filters, String orderBy, int top) {
        BusinessDataWriter.ensureTable(type);
        List<Object> params = new ArrayList<>();
        String pkCol = type.getPrimaryKey().getAlias();
        String sql = "SELECT " + pkCol + " FROM " + type.getAlias() + " WHERE " + QFilter.toWhere(type, filters, params)
            + " ORDER BY " + orderColumns(type, orderBy) + (top >= 0 ? " LIMIT " + top : "");
        return DB.query(new DBRoute(type.getDBRouteKey()), sql, params.toArray(), rs -> {
            List<Object> ids = new ArrayList<>();
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
            return ids.toArray();
        });
    }

    private static String orderColumns(DynamicObjectType type, String orderBy) {
        StringBuilder sb = new StringBuilder();
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                IDataEntityProperty p = "id".equalsIgnoreCase(words[0]) ? type.getPrimaryKey() : type.getProperties().get(words[0]);
                if (p != null) {
                    sb.append(p.getAlias()).append(words.length > 1 ? " " + words[1] : "").append(", ");
                }
            }
        }
        return sb.append(type.getPrimaryKey().getAlias()).toString();
    }

    private static List<DynamicObject> select(DynamicObjectType type, String where, Object[] params, String order) {
        BusinessDataWriter.ensureTable(type);
        String sql = "SELECT * FROM " + type.getAlias() + " WHERE " + where
            + (order != null ? " ORDER BY " + order : "");
        List<DynamicObject> rows = DB.query(new DBRoute(type.getDBRouteKey()), sql, params, rs -> {
            List<DynamicObject> list = new ArrayList<>();
            while (rs.next()) {
                list.add(read(rs, type));
            }
            return list;
        });
        for (IDataEntityProperty p : type.getProperties()) {
            if (!(p instanceof DynamicCollectionProperty)) {
                continue;
            }
            DynamicObjectType entry = ((DynamicCollectionProperty) p).getItemType();
            for (DynamicObject row : rows) {
                List<DynamicObject> children = select(entry, BusinessDataWriter.parentColumn(entry) + " = ?",
                    new Object[] {DB.toJdbc(row.getPkValue())}, entry.getProperty("seq") != null ? "fseq" : null);
                DynamicObjectCollection coll = new DynamicObjectCollection(entry, row, children);
                row.set(p.getName(), coll);
            }
        }
        return rows;
    }

    private static DynamicObject read(ResultSet rs, DynamicObjectType type) throws Exception {
        DynamicObject obj = new DynamicObject(type);
        obj.setLoadContext(kd.bos.context.RequestContext.get() == null ? null : kd.bos.context.RequestContext.get().copy());
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty || p.isDbIgnore()) {
                continue;
            }
            Object v = rs.getObject(p.getAlias());
            if (p instanceof DynamicComplexProperty) {
                obj.set(p.getName(), v == null ? null : ((Number) v).longValue());
                continue;
            }
            Class<?> t = p.getPropertyType();
            if (v instanceof java.sql.Timestamp) {
                v = new java.util.Date(((java.sql.Timestamp) v).getTime());
            } else if (v instanceof Number && (t == Long.class || t == long.class)) {
                v = ((Number) v).longValue();
            } else if (v instanceof Number && (t == Integer.class || t == int.class)) {
                v = ((Number) v).intValue();
            } else if (v instanceof BigDecimal && t == BigDecimal.class) {
                v = ((BigDecimal) v).stripTrailingZeros();
                if (((BigDecimal) v).scale() < 0) {
                    v = ((BigDecimal) v).setScale(0);
                }
            } else if (v instanceof String && p instanceof kd.bos.entity.property.MuliLangTextProp) {
                v = new kd.bos.dataentity.entity.OrmLocaleValue((String) v);
            } else if (v == null && p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) {
                v = ((kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p).getDefaultValue();
            }
            obj.set(p.getName(), v);
        }
        obj.getDataEntityState().setFromDatabase(true);
        return obj;
    }
}
