/*
 * Stand-in for the host platform's flex data holder: one set of dimension values and its type.
 */
package kd.bos.entity.flex;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.FlexEntityType;

public class FlexEntireData {

    private FlexEntityType flexEntityType;
    private DynamicObject flexData;

    public void setFlexData(FlexEntityType flexEntityType, DynamicObject flexData) {
        this.flexEntityType = flexEntityType;
        this.flexData = flexData;
    }

    public DynamicObject getFlexData() {
        return flexData;
    }
}
