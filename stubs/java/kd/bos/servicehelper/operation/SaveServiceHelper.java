/*
 * Stand-in for the host platform's save service: writes objects straight to the store, with no
 * operation run around it.
 */
package kd.bos.servicehelper.operation;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        return BusinessDataWriter.save(dataEntities);
    }

    public static Object[] save(IDataEntityType type, Object[] dataEntities) {
        return BusinessDataWriter.save(type, dataEntities);
    }

    public static void update(DynamicObject dataEntity) {
        BusinessDataWriter.save(new DynamicObject[] {dataEntity});
    }

    public static void update(DynamicObject[] dataEntities) {
        BusinessDataWriter.save(dataEntities);
    }
}
