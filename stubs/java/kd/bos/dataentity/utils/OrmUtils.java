/*
 * Stand-in for the host platform's ORM helper: the type of an annotated POJO, and copies of
 * dynamic objects.
 */
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class OrmUtils {

    public static DataEntityType getDataEntityType(Class<?> pojoClass) {
        return DataEntityType.getDataEntityType(pojoClass);
    }

    /** A deep copy of the object; with clearPrimaryKey the copy and its rows get no ids. */
    public static Object clone(DynamicObject source, boolean onlyDbProperty, boolean clearPrimaryKey) {
        DynamicObject copy = new DynamicObject(source.getDynamicObjectType());
        for (IDataEntityProperty p : source.getDynamicObjectType().getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(p.getName());
                for (DynamicObject row : source.getDynamicObjectCollection(p.getName())) {
                    rows.add((DynamicObject) clone(row, onlyDbProperty, clearPrimaryKey));
                }
            } else if (!(onlyDbProperty && p.isDbIgnore())) {
                copy.set(p.getName(), source.get(p.getName()));
            }
        }
        if (clearPrimaryKey && source.getDynamicObjectType().getPrimaryKey() != null) {
            copy.set(source.getDynamicObjectType().getPrimaryKey().getName(), 0L);
        }
        return copy;
    }
}
