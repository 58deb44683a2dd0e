/*
 * Stand-in for the host platform's UnAudit operation: the facades run around it; the store write is
 * to undo an audit.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class UnAudit extends EntityOperateService {

    @Override
    protected void doExecute(DynamicObject[] dataEntities) {
        saveWithStatus(dataEntities, "A");
    }
}
