/*
 * Stand-in for the host platform's save service: writes objects straight to the store, with no
 * operation run around it, or through the form's save operation (saveOperate).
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

    /** Runs the form's save operation on the bills. */
    public static kd.bos.entity.operate.result.OperationResult saveOperate(String entityNumber, DynamicObject[] dataEntities,
            kd.bos.dataentity.OperateOption option) {
        return OperationServiceHelper.executeOperate("save", entityNumber, dataEntities, option);
    }
}
