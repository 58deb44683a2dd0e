/*
 * Stand-in for the host platform's operation service: runs a form operation, by its key, on
 * bills given by id or as objects. Ids that do not exist are left out.
 */
package kd.bos.servicehelper.operation;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.EntityOperateService;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkValues, OperateOption option) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        return executeOperate(operationKey, entityNumber, BusinessDataServiceHelper.load(pkValues, type), option);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        Map<String, Object> opMeta = EntityMetadataCache.getDataEntityOperate(entityNumber, operationKey);
        if (opMeta == null) {
            OperationResult result = new OperationResult();
            result.setSuccess(false);
            result.setMessage("operation not found: " + entityNumber + "." + operationKey);
            return result;
        }
        String type = String.valueOf(opMeta.get("type"));
        String cls = "kd.bos.service.operation." + Character.toUpperCase(type.charAt(0)) + type.substring(1)
            .replace("audit", "Audit").replace("submit", "Submit");
        EntityOperateService op = TypesContainer.createInstance(cls);
        return op.execute(operationKey, EntityMetadataCache.getDataEntityType(entityNumber), dataEntities, option, opMeta);
    }
}
