/*
 * Stand-in for the host platform's Submit operation: the facades run around it; the store write is
 * to submit.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class Submit extends EntityOperateService {

    @Override
    protected void doExecute(DynamicObject[] dataEntities) {
        saveWithStatus(dataEntities, "B");
    }
}
