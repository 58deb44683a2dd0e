/*
 * Stand-in for the host platform's UnSubmit operation: the facades run around it; the store write is
 * to take back a submit.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class UnSubmit extends EntityOperateService {

    @Override
    protected void doExecute(DynamicObject[] dataEntities) {
        saveWithStatus(dataEntities, "A");
    }
}
