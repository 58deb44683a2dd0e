/*
 * Stand-in for the host platform's flex service: stores a set of dimension values in the flex
 * entity's table once and answers the id of the stored set.
 */
package kd.bos.flex;

import java.util.ArrayList;
import java.util.List;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.orm.query.QFilter;

public class FlexService {

    public static long saveFlexData(FlexEntityType type, FlexEntireData data) {
        DynamicObject values = data.getFlexData();
        List<QFilter> filters = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p != type.getPrimaryKey()) {
                Object v = values.get(p.getName());
                filters.add(new QFilter(p.getName(), "=", v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v));
            }
        }
        Object[] found = BusinessDataReader.queryPks(type, filters.toArray(new QFilter[0]), null, 1);
        if (found.length > 0) {
            return (Long) found[0];
        }
        long id = DB.genGlobalLongId();
        values.set("id", id);
        BusinessDataWriter.save(new DynamicObject[] {values});
        return id;
    }
}
