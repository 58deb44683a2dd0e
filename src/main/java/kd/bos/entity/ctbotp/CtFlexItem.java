/*
 * One flex dimension value: the dimension id, the base-data form and the value with its key and
 * number (value type 3: typed-in text, no base data).
 */
package kd.bos.entity.ctbotp;

/**
 * 弹性域维度值
 */
public class CtFlexItem {

    /**
     * The dimension id, kept as text.
     */
    private String itemId;
    private String itemEntityKey;
    /**
     * Typed as Object, so its type depends on the dimension's value type.
     */
    private Object itemValue;
    /**
     * Name of the primary key property of the value's base-data form.
     */
    private String itemPkProp;
    /**
     * Number of the value, as text.
     */
    private String itemNumberVal;
    private String itemNumberProp;
    /**
     * Defaults to 0 when the no-argument constructor is used and the setter is never called.
     */
    private int itemValueType;

    /**
     * Leaves every member null or 0 so it can be filled through the setters.
     */
    public CtFlexItem() {
    }

    /**
     * The order is easy to swap by mistake. The value comes before its key property name, and the
     * number value comes before the number property name, yet both pairs are adjacent Strings or
     * Object, so the compiler will not catch a swap.
     */
    public CtFlexItem(String itemId, String itemEntityKey, Object itemValue, String itemPkProp, String itemNumberVal,
            String itemNumberProp, int itemValueType) {
        this.itemId = itemId;
        this.itemEntityKey = itemEntityKey;
        this.itemValue = itemValue;
        this.itemPkProp = itemPkProp;
        this.itemNumberVal = itemNumberVal;
        this.itemNumberProp = itemNumberProp;
        this.itemValueType = itemValueType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemEntityKey() {
        return itemEntityKey;
    }

    public void setItemEntityKey(String itemEntityKey) {
        this.itemEntityKey = itemEntityKey;
    }

    public Object getItemValue() {
        return itemValue;
    }

    public void setItemValue(Object itemValue) {
        this.itemValue = itemValue;
    }

    public String getItemPkProp() {
        return itemPkProp;
    }

    public void setItemPkProp(String itemPkProp) {
        this.itemPkProp = itemPkProp;
    }

    public String getItemNumberVal() {
        return itemNumberVal;
    }

    public void setItemNumberVal(String itemNumberVal) {
        this.itemNumberVal = itemNumberVal;
    }

    public String getItemNumberProp() {
        return itemNumberProp;
    }

    public void setItemNumberProp(String itemNumberProp) {
        this.itemNumberProp = itemNumberProp;
    }

    public int getItemValueType() {
        return itemValueType;
    }

    public void setItemValueType(int itemValueType) {
        this.itemValueType = itemValueType;
    }
}
