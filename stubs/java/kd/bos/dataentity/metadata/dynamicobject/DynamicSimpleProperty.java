/*
 * Stand-in for the host platform's simple dynamic property (one column).
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {

    private boolean primaryKey;
    private Object defaultValue;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> type, Object defaultValue) {
        setName(name);
        setAlias(name);
        setPropertyType(type);
        this.defaultValue = defaultValue;
    }

    @Override
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public int getDbType() {
        Class<?> t = getPropertyType();
        return t == Long.class ? java.sql.Types.BIGINT : t == Integer.class ? java.sql.Types.INTEGER
            : t == java.math.BigDecimal.class ? java.sql.Types.DECIMAL : t == java.util.Date.class ? java.sql.Types.TIMESTAMP
            : t == Boolean.class ? java.sql.Types.BOOLEAN : java.sql.Types.VARCHAR;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }
}
