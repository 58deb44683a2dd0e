/*
 * Stand-in for the host platform's FlexProp: a reference to a stored set of flex dimension values
 * (the flex entity named by its metadata "ref"), hanging on the base-data field getBasePropertyKey.
 */
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {

    private String basePropertyKey;
    private int flexTypeId;

    public String getBasePropertyKey() {
        return basePropertyKey;
    }

    public void setBasePropertyKey(String basePropertyKey) {
        this.basePropertyKey = basePropertyKey;
    }

    /** The kind of flex value: 1 auxiliary properties, 2 or 21 accounting dimensions. */
    public int getFlexTypeId() {
        return flexTypeId;
    }

    public void setFlexTypeId(int flexTypeId) {
        this.flexTypeId = flexTypeId;
    }
}
