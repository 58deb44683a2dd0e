/*
 * Stand-in for the host platform's main entity type: a form's header with all its entries.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends EntityType {

    private String appId = "bos";
    private String mainOrg;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** Key of the main organisation field, or null. */
    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    /** The header and every entry and sub-entry, by entity key. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    private static void collect(DynamicObjectType type, Map<String, EntityType> all) {
        all.put(type.getName(), (EntityType) type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                collect(((DynamicCollectionProperty) p).getItemType(), all);
            }
        }
    }

    /** A property of the header or of any entry, by key. */
    public IDataEntityProperty findProperty(String name) {
        for (EntityType type : getAllEntities().values()) {
            IDataEntityProperty p = type.getProperties().get(name);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** A type over the same table holding only the named header properties. */
    public MainEntityType getSubEntityType(java.util.Collection<String> names) {
        MainEntityType sub = new MainEntityType();
        sub.setName(getName());
        sub.setAlias(getAlias());
        sub.setDBRouteKey(getDBRouteKey());
        sub.setDisplayName(getDisplayName());
        for (IDataEntityProperty p : getProperties()) {
            if (names.contains(p.getName())) {
                sub.addProperty((DynamicProperty) p);
                ((DynamicProperty) p).setParent(this);
            }
        }
        return sub;
    }
}
