/*
 * Stand-in for the host platform's data writer: stores dynamic objects (and annotated POJOs) in
 * the tenant's H2 database, one table per entity alias, one column per simple property alias, a
 * reference as the referenced id, entry rows in their own table with their parent's id. Tables
 * are made from the metadata on first use.
 */
package kd.bos.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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

public class BusinessDataWriter {

    private static final Set<String> MADE = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** The column of the parent's id in an entry table, or null for a header table. */
    public static String parentColumn(DynamicObjectType type) {
        return type.getParent() == null ? null : type.getParent().getPrimaryKey().getAlias();
    }

    /** Makes the entity's table (and its entries' tables) in the tenant's database, one thread at a time. */
    public static void ensureTable(DynamicObjectType type) {
        String key = DB.url() + "|" + type.getAlias() + "|" + System.identityHashCode(type);
        if (type.getAlias() != null && !MADE.contains(key)) {
            makeTable(type, key);
        }
    }

    private static synchronized void makeTable(DynamicObjectType type, String key) {
        if (MADE.contains(key)) {
            return;
        }
        // DDL would end an open transaction, so tables are made on a connection of their own.
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(DB.url());
             java.sql.Statement st = c.createStatement()) {
            Set<String> have = new java.util.HashSet<>();
            try (java.sql.ResultSet rs = st.executeQuery("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '"
                + type.getAlias().toUpperCase() + "'")) {
                while (rs.next()) {
                    have.add(rs.getString(1).toLowerCase());
                }
            }
            boolean exists = !have.isEmpty();
            List<String> missing = new ArrayList<>();
            if (parentColumn(type) != null && !have.contains(parentColumn(type).toLowerCase())) {
                missing.add(parentColumn(type) + " BIGINT");
            }
            for (IDataEntityProperty p : type.getProperties()) {
                if (p instanceof DynamicCollectionProperty) {
                    ensureTable(((DynamicCollectionProperty) p).getItemType());
                } else if (!p.isDbIgnore() && p != type.getPrimaryKey() && have.add(p.getAlias().toLowerCase())) {
                    missing.add(p.getAlias() + " " + sqlType(p));
                }
            }
            if (!exists) {
                missing.add(0, type.getPrimaryKey().getAlias() + " BIGINT PRIMARY KEY");
                st.execute("CREATE TABLE " + type.getAlias() + " (" + String.join(", ", missing) + ")");
            } else {
                for (String column : missing) {
                    st.execute("ALTER TABLE " + type.getAlias() + " ADD COLUMN " + column);
                }
            }
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
        MADE.add(key);
    }

    private static String sqlType(IDataEntityProperty p) {
        if (p instanceof DynamicComplexProperty) {
            return "BIGINT";
        }
        Class<?> t = p.getPropertyType();
        if (t == Long.class || t == long.class) {
            return "BIGINT";
        }
        if (t == Integer.class || t == int.class) {
            return "INT";
        }
        if (t == BigDecimal.class) {
            return "DECIMAL(38,10)";
        }
        if (java.util.Date.class.isAssignableFrom(t)) {
            return "TIMESTAMP";
        }
        if (t == Boolean.class || t == boolean.class) {
            return "BOOLEAN";
        }
        return "VARCHAR";
    }

    /** Saves the objects (DynamicObjects, or POJOs of an annotated type); new ones get ids. */
    public static Object[] save(IDataEntityType type, Object[] dataEntities) {
        List<Object> pks = new ArrayList<>();
        for (Object entity : dataEntities) {
            if (type instanceof DataEntityType && !(entity instanceof DynamicObject)) {
                DataEntityType pojoType = (DataEntityType) type;
                DynamicObject obj = pojoType.toDynamicObject(entity);
                saveRow(obj, null);
                pojoType.fill(entity, obj);
                pks.add(obj.getPkValue());
            } else {
                DynamicObject obj = (DynamicObject) entity;
                saveRow(obj, null);
                pks.add(obj.getPkValue());
            }
        }
        return pks.toArray();
    }

    public static Object[] save(DynamicObject[] dataEntities) {
        return dataEntities.length == 0 ? new Object[0] : save(dataEntities[0].getDynamicObjectType(), dataEntities);
    }

    private static void saveRow(DynamicObject obj, Object parentId) {
        DynamicObjectType type = obj.getDynamicObjectType();
        ensureTable(type);
        String pkName = type.getPrimaryKey().getName();
        Object pk = obj.getPkValue();
        if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L) || "".equals(pk)) {
            pk = DB.genGlobalLongId();
            obj.set(pkName, pk);
        }
        List<String> cols = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty || p.isDbIgnore() || p == type.getPrimaryKey()) {
                continue;
            }
            cols.add(p.getAlias());
            Object v = p instanceof DynamicComplexProperty ? obj.get(p.getName() + "_id") : obj.get(p.getName());
            values.add(DB.toJdbc(v));
        }
        if (parentColumn(type) != null) {
            cols.add(parentColumn(type));
            values.add(parentId);
        }
        DBRoute route = new DBRoute(type.getDBRouteKey());
        String table = type.getAlias();
        String pkCol = type.getPrimaryKey().getAlias();
        StringBuilder sql = new StringBuilder("MERGE INTO ").append(table).append(" (").append(pkCol);
        StringBuilder marks = new StringBuilder("?");
        for (String c : cols) {
            sql.append(", ").append(c);
            marks.append(", ?");
        }
        sql.append(") KEY (").append(pkCol).append(") VALUES (").append(marks).append(')');
        values.add(0, DB.toJdbc(pk));
        DB.execute(route, sql.toString(), values.toArray());
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectType entry = ((DynamicCollectionProperty) p).getItemType();
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                List<Object> keep = new ArrayList<>();
                int seq = 1;
                for (DynamicObject row : rows) {
                    if (entry.getProperty("seq") != null) {
                        row.set("seq", seq++);
                    }
                    saveRow(row, pk);
                    keep.add(row.getPkValue());
                }
                deleteRows(entry, parentColumn(entry) + " = ?", new Object[] {pk}, keep);
            }
        }
        obj.getDataEntityState().setFromDatabase(true);
    }

    /** Deletes the rows (with their entry rows) matching the condition, except those kept. */
    static void deleteRows(DynamicObjectType type, String where, Object[] params, List<Object> keep) {
        ensureTable(type);
        DBRoute route = new DBRoute(type.getDBRouteKey());
        String pkCol = type.getPrimaryKey().getAlias();
        List<Object> ids = DB.query(route, "SELECT " + pkCol + " FROM " + type.getAlias() + " WHERE " + where, params, rs -> {
            List<Object> list = new ArrayList<>();
            while (rs.next()) {
                list.add(rs.getLong(1));
            }
            return list;
        });
        ids.removeIf(id -> keep != null && keep.stream().anyMatch(k -> k != null && String.valueOf(k).equals(String.valueOf(id))));
        for (Object id : ids) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (p instanceof DynamicCollectionProperty) {
                    DynamicObjectType entry = ((DynamicCollectionProperty) p).getItemType();
                    deleteRows(entry, parentColumn(entry) + " = ?", new Object[] {id}, null);
                }
            }
            DB.execute(route, "DELETE FROM " + type.getAlias() + " WHERE " + pkCol + " = ?", new Object[] {id});
        }
    }

    /** Deletes the objects with these ids, with their entry rows. */
    public static void delete(DynamicObjectType type, Object[] pks) {
        for (Object pk : pks) {
            deleteRows(type, type.getPrimaryKey().getAlias() + " = ?", new Object[] {DB.toJdbc(pk)}, null);
        }
    }
}
