/*
 * Stand-in for the host platform's Draft operation: the facades run around it; the store write is
 * to keep as draft.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class Draft extends EntityOperateService {

    @Override
    protected void doExecute(DynamicObject[] dataEntities) {
        saveWithStatus(dataEntities, null);
    }
}
