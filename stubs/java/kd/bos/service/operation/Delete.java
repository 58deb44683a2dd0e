/*
 * Stand-in for the host platform's Delete operation: the facades run around it; the store write
 * is to delete the bills with their entry rows.
 */
package kd.bos.service.operation;

import java.util.Arrays;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;

public class Delete extends EntityOperateService {

    @Override
    protected void doExecute(DynamicObject[] dataEntities) {
        BusinessDataWriter.delete(mainEntityType, Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toArray());
    }
}
