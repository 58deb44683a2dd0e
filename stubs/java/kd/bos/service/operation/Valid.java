/*
 * Stand-in for the host platform's Valid operation: the facades run around it; the store write is
 * to make valid again.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class Valid extends EntityOperateService {

    @Override
    protected void doExecute(DynamicObject[] dataEntities) {
        setCancelStatus(dataEntities, "A");
    }
}
