/*
 * Stand-in for the host platform's complex dynamic property: a reference to a row of another
 * entity, stored as that row's id in the column named by the alias.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IComplexProperty;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {

    private DynamicObjectType complexType;

    @Override
    public DynamicObjectType getComplexType() {
        return complexType;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return getComplexType();
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }
}
