/*
 * Stand-in for the host platform's Invalid operation: the facades run around it; the store write is
 * to invalidate.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class Invalid extends EntityOperateService {

    @Override
    protected void doExecute(DynamicObject[] dataEntities) {
        setCancelStatus(dataEntities, "B");
    }
}
