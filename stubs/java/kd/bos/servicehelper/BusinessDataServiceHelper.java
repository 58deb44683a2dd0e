/*
 * Stand-in for the host platform's business data service: loads forms' data by id or filter
 * through the ORM stand-in. There is no cache, so the "FromCache" calls read the store too.
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static DynamicObjectType type(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return (DynamicObject) type(entityName).createInstance();
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return BusinessDataReader.load(pks, type, true);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return load(entityName, selectProperties, filters, orderBy, -1);
    }

    /**
     * selectProperties is ignored here, so every property of the form is loaded; the host service
     * fills only the named properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType type = type(entityName);
        return BusinessDataReader.load(BusinessDataReader.queryPks(type, filters, orderBy, top), type, true);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(pk, type(entityName));
    }

    /**
     * The property list is ignored and the whole object is loaded, while the host service reads
     * just those properties.
     */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, type(entityName));
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        DynamicObject[] found = BusinessDataReader.load(new Object[] {pk}, type, true);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        DynamicObject[] found = load(entityName, null, filters, null, 1);
        return found.length == 0 ? null : found[0];
    }

    /**
     * selectProperties is dropped, so the object comes back with all its properties rather than
     * only the selected ones as on the host.
     */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        return loadSingle(pk, type);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        return BusinessDataReader.loadFromCache(pks, type(entityName));
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        return BusinessDataReader.loadFromCache(pks, type);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return loadFromCache(entityName, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject obj : load(entityName, selectProperties, filters)) {
            map.put(obj.getPkValue(), obj);
        }
        return map;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject obj : load(entityName, selectProperties, filters, orderBy)) {
            map.put(obj.getPkValue(), obj);
        }
        return map;
    }
}
