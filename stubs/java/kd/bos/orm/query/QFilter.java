/*
 * Stand-in for the host platform's query filter: "field op value", joined with and/or, turned
 * into a parameterised WHERE clause over the entity's tables. A dotted field reaches into a
 * referenced row ("org.number") or an entry's rows ("entryentity.qty").
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[] {"AND", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[] {"OR", other});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** The WHERE text of the filters over the entity, its values added to params. */
    public static String toWhere(DynamicObjectType type, QFilter[] filters, List<Object> params) {
        StringBuilder sb = new StringBuilder("1 = 1");
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null) {
                sb.append(" AND ").append(f.toSql(type, params));
            }
        }
        return sb.toString();
    }

    public String toSql(DynamicObjectType type, List<Object> params) {
        StringBuilder sb = new StringBuilder("(").append(condition(type, property, params));
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(' ').append(((QFilter) nest[1]).toSql(type, params));
        }
        return sb.append(')').toString();
    }

    private String condition(DynamicObjectType type, String path, List<Object> params) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        if (dot >= 0 && head.equalsIgnoreCase(type.getName())) {
            return condition(type, path.substring(dot + 1), params);
        }
        IDataEntityProperty prop = "id".equalsIgnoreCase(head) ? type.getPrimaryKey() : type.getProperties().get(head);
        if (prop == null && head.endsWith("_id")) {
            prop = type.getProperties().get(head.substring(0, head.length() - 3));
        }
        if (prop == null) {
            throw new IllegalArgumentException("实体" + type.getName() + "没有字段：" + path);
        }
        if (dot >= 0 && prop instanceof DynamicCollectionProperty) {
            DynamicObjectType entry = ((DynamicCollectionProperty) prop).getItemType();
            return type.getPrimaryKey().getAlias() + " IN (SELECT " + type.getPrimaryKey().getAlias() + " FROM "
                + entry.getAlias() + " WHERE " + condition(entry, path.substring(dot + 1), params) + ")";
        }
        String rest = dot < 0 ? null : path.substring(dot + 1);
        if (rest != null && !"id".equalsIgnoreCase(rest) && prop instanceof DynamicComplexProperty) {
            DynamicObjectType ref = ((DynamicComplexProperty) prop).getComplexType();
            return prop.getAlias() + " IN (SELECT " + ref.getPrimaryKey().getAlias() + " FROM " + ref.getAlias()
                + " WHERE " + condition(ref, rest, params) + ")";
        }
        return compare(prop.getAlias(), params);
    }

    private String compare(String column, List<Object> params) {
        switch (cp) {
            case "is null":
                return column + " IS NULL";
            case "is not null":
                return column + " IS NOT NULL";
            case "in":
            case "not in":
                List<Object> values = values();
                if (values.isEmpty()) {
                    return "in".equals(cp) ? "1 = 0" : "1 = 1";
                }
                StringBuilder sb = new StringBuilder(column).append(' ').append(cp.toUpperCase()).append(" (");
                for (int i = 0; i < values.size(); i++) {
                    sb.append(i == 0 ? "?" : ", ?");
                    params.add(DB.toJdbc(values.get(i)));
                }
                return sb.append(')').toString();
            // In this stub ftlike is a plain LIKE, unlike the platform, where ftlike is a
            // full-text match.
            case "ftlike":
            case "like":
            case "not like":
                params.add(DB.toJdbc(value));
                return column + ("not like".equals(cp) ? " NOT LIKE ?" : " LIKE ?");
            case "=":
                if (value == null) {
                    return column + " IS NULL";
                }
                break;
            case "!=":
            case "<>":
                if (value == null) {
                    return column + " IS NOT NULL";
                }
                params.add(DB.toJdbc(value));
                return "(" + column + " <> ? OR " + column + " IS NULL)";
            case ">":
            case ">=":
            case "<":
            case "<=":
                break;
            default:
                throw new IllegalArgumentException("不支持的比较符：" + cp);
        }
        params.add(DB.toJdbc(value));
        return column + " " + cp + " ?";
    }

    private List<Object> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return value == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value));
    }

    /** The filters joined to this one by and/or. */
    public List<QFilter> getNests() {
        List<QFilter> list = new ArrayList<>();
        for (Object[] nest : nests) {
            list.add((QFilter) nest[1]);
        }
        return list;
    }

    /** Whether a row, whose value of a field path the getter gives, meets the filter as its WHERE clause would. */
    public boolean test(java.util.function.Function<String, Object> values) {
        boolean result = matches(values.apply(property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(values);
            result = "AND".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "is null":
                return v == null;
            case "is not null":
                return v != null;
            case "in":
            case "not in":
                boolean found = v != null && values().stream().anyMatch(x -> compareTo(v, x) == 0);
                return "in".equals(cp) ? found : v != null && !found;
            case "=":
                return value == null ? v == null : v != null && compareTo(v, value) == 0;
            case "!=":
            case "<>":
                return v == null || value == null || compareTo(v, value) != 0;
            case "like":
            case "ftlike":
            case "not like":
                boolean like = v != null && v.toString().matches(value.toString().replace("%", ".*").replace("_", "."));
                return "not like".equals(cp) ? v != null && !like : like;
            default:
                if (v == null || value == null) {
                    return false;
                }
                int c = compareTo(v, value);
                return ">".equals(cp) ? c > 0 : ">=".equals(cp) ? c >= 0 : "<".equals(cp) ? c < 0 : c <= 0;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareTo(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}
