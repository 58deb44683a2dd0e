/*
 * Stand-in for the host platform's ORM query service. Instead of a SQL join it loads the bills the
 * filters select, flattens each into one row per row of the deepest entry (or sub-entry) that a
 * selected field or a filter names (a bill or entry row without rows below gives one row whose
 * lower fields are empty and whose lower ids are 0), keeps the rows the filters accept, and gives
 * each selected "path [alias]" as a plain value: a referenced row as its id, "ref.field" as the
 * referenced row's field.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /**
     * algoKey is ignored in this stub, whereas the platform uses it to name the query it runs.
     */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            fields.put(parts.length > 1 ? parts[1] : parts[0], parts[0]);
        }
        List<String> chain = new ArrayList<>();
        List<String> paths = new ArrayList<>(fields.values());
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            collect(filter, paths);
        }
        for (String path : paths) {
            List<String> entries = entries(type, path);
            if (entries.size() > chain.size()) {
                chain = entries;
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        for (String name : fields.keySet()) {
            rowType.addProperty(new DynamicSimpleProperty(name, Object.class, null));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        Object[] pks = BusinessDataReader.queryPks(type, filters, null, -1);
        for (DynamicObject bill : BusinessDataReader.load(pks, type, true)) {
            List<Map<String, DynamicObject>> joined = new ArrayList<>();
            Map<String, DynamicObject> head = new LinkedHashMap<>();
            head.put(entityName, bill);
            joined.add(head);
            String parent = entityName;
            for (String entry : chain) {
                List<Map<String, DynamicObject>> next = new ArrayList<>();
                for (Map<String, DynamicObject> row : joined) {
                    DynamicObject parentRow = row.get(parent);
                    List<DynamicObject> children = parentRow == null ? new ArrayList<>() : parentRow.getDynamicObjectCollection(entry);
                    for (DynamicObject child : children.isEmpty() ? java.util.Collections.<DynamicObject>singletonList(null) : children) {
                        Map<String, DynamicObject> copy = new LinkedHashMap<>(row);
                        copy.put(entry, child);
                        next.add(copy);
                    }
                }
                joined = next;
                parent = entry;
            }
            for (Map<String, DynamicObject> row : joined) {
                if (!accepts(filters, row, entityName)) {
                    continue;
                }
                DynamicObject plain = new DynamicObject(rowType);
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    plain.set(field.getKey(), value(row, entityName, field.getValue()));
                }
                rows.add(plain);
            }
        }
        return new DataSet(rows);
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        return dataSet.getRows();
    }

    private static void collect(QFilter filter, List<String> paths) {
        paths.add(filter.getProperty());
        for (QFilter nest : filter.getNests()) {
            collect(nest, paths);
        }
    }

    /** The entries (outermost first) down to the deepest entry the path names. */
    private static List<String> entries(MainEntityType type, String path) {
        List<String> entries = new ArrayList<>();
        for (String part : path.split("\\.")) {
            DynamicObjectType entity = type.getAllEntities().get(part);
            if (entity != null && entity != type) {
                entries.clear();
                for (DynamicObjectType t = entity; t != null && t != type; t = t.getParent()) {
                    entries.add(0, t.getName());
                }
            }
        }
        return entries;
    }

    private static boolean accepts(QFilter[] filters, Map<String, DynamicObject> row, String entityName) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null && !filter.test(path -> value(row, entityName, path))) {
                return false;
            }
        }
        return true;
    }

    private static Object value(Map<String, DynamicObject> row, String entityName, String path) {
        String[] parts = path.split("\\.");
        DynamicObject current = row.get(entityName);
        for (int i = 0; i < parts.length; i++) {
            if (row.containsKey(parts[i]) && i < parts.length - 1) {
                current = row.get(parts[i]);
                if (current == null) {
                    return "id".equals(parts[parts.length - 1]) ? 0L : null;
                }
                continue;
            }
            Object v = current == null ? null : "id".equals(parts[i]) ? current.getPkValue() : current.get(parts[i]);
            if (i == parts.length - 1 || !(v instanceof DynamicObject)) {
                return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            }
            current = (DynamicObject) v;
        }
        return null;
    }
}
