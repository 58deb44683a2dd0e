/*
 * Stand-in for the host platform's Save operation: the facades run around it; the store write is
 * to save. With the option "bos_save_appendentryrows" the bills' entry rows are added to their
 * stored rows instead of replacing them.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class Save extends EntityOperateService {

    @Override
    protected void doExecute(DynamicObject[] dataEntities) {
        if (Boolean.parseBoolean(option.getVariableValue("bos_save_appendentryrows", "false"))) {
            for (DynamicObject bill : dataEntities) {
                DynamicObject[] stored = kd.bos.data.BusinessDataReader.load(new Object[] {bill.getPkValue()}, mainEntityType);
                for (kd.bos.dataentity.metadata.IDataEntityProperty p : mainEntityType.getProperties()) {
                    if (stored.length > 0 && p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty) {
                        bill.getDynamicObjectCollection(p.getName()).addAll(0, stored[0].getDynamicObjectCollection(p.getName()));
                    }
                }
            }
        }
        saveWithStatus(dataEntities, null);
    }
}
