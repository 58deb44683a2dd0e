/*
 * Stand-in for the host platform's delete service: deletes rows by id straight from the store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DeleteServiceHelper {

    public static void delete(IDataEntityType type, Object[] pks) {
        BusinessDataWriter.delete((DynamicObjectType) type, pks);
    }
}
