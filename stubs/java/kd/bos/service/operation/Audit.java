/*
 * Stand-in for the host platform's Audit operation: the facades run around it; the store write is
 * to audit.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class Audit extends EntityOperateService {

    @Override
    protected void doExecute(DynamicObject[] dataEntities) {
        saveWithStatus(dataEntities, "C");
    }
}
