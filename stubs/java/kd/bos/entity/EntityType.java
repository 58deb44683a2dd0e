/*
 * Stand-in for the host platform's entity type (the header or an entry of a form).
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /** A property of this entity, by key. */
    public IDataEntityProperty findProperty(String name) {
        return getProperties().get(name);
    }

    /** A type over the same table holding only the named properties; an entry is read whole here. */
    public EntityType getSubEntityType(java.util.Collection<String> names) {
        return this;
    }

    /** The fields of this entity (not its primary key, row number "seq" nor its entries), by key. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            if (p != getPrimaryKey() && !"seq".equals(p.getName()) && !(p instanceof EntryProp)) {
                fields.put(p.getName(), p);
            }
        }
        return fields;
    }
}
