/*
 * Stand-in for the host platform's base-data field: a reference to a row of the base-data form
 * named by getBaseEntityId, stored as that row's id.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicComplexProperty {

    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The text a row is shown by: its name, else its number, else its id. */
    public String getDisplayValue(kd.bos.dataentity.entity.DynamicObject row) {
        for (String p : new String[] {"name", "number"}) {
            if (row.containsProperty(p) && row.get(p) != null) {
                return row.getString(p);
            }
        }
        return String.valueOf(row.getPkValue());
    }

    /** The "<name>_id" property: the referenced id. */
    public DynamicProperty getRefIdProp() {
        DynamicProperty refId = new DynamicProperty();
        refId.setName(getName() + "_id");
        refId.setPropertyType(Long.class);
        return refId;
    }

    /** The number field of the referenced base data. */
    public String getNumberProp() {
        return getComplexType() instanceof kd.bos.entity.BasedataEntityType
            ? ((kd.bos.entity.BasedataEntityType) getComplexType()).getNumberProperty() : "number";
    }
}
