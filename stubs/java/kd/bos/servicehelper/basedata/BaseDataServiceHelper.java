/*
 * Stand-in for the host platform's base-data service: base data here is shared by every
 * organisation (no control strategy), so the rows an organisation may use are all rows that match
 * the filter, read from the store.
 */
package kd.bos.servicehelper.basedata;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {

    public static Map<Object, DynamicObject> queryBaseDataFromCache(String entityName, Long orgId, QFilter filter,
            String selectFields) {
        return BusinessDataServiceHelper.loadFromCache(entityName, selectFields, new QFilter[] {filter});
    }
}
