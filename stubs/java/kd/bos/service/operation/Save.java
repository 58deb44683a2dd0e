/*
 * Stand-in for the host platform's Save operation: the facades run around it; the store write is
 * to save.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class Save extends EntityOperateService {

    @Override
    protected void doExecute(DynamicObject[] dataEntities) {
        saveWithStatus(dataEntities, null);
    }
}
