/*
 * Stand-in for the host platform's flex type reader: the dimensions of a flex field are those of
 * the flex entity its metadata references, whatever base-data row it hangs on.
 */
package kd.bos.form.operate.webapi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;

public class FlexEntityTypeReader {

    public FlexEntityTypeReader(String entityName) {
    }

    public FlexEntityType read(FlexProp flexProp, BasedataProp baseProp, DynamicObject baseObj) {
        return (FlexEntityType) EntityMetadataCache.getDataEntityType(flexProp.getBaseEntityId());
    }
}
