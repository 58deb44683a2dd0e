/*
 * A referenced bill as sent between tenants: its form, primary key and bill number, with the names
 * of the key and number properties filled in by whoever resolves it.
 */
package kd.bos.entity.ctbotp;

/**
 * 引用单据值
 */
public class CtDataRefBillValue {

    private String billEntityNumber;
    private String billPkProp;
    /**
     * Typed as Object, so the key's type is not fixed by this class.
     */
    private Object billPkVal;
    private String billNumberProp;
    /**
     * The bill number as text, held apart from the primary key.
     */
    private String billNumberVal;

    /**
     * Leaves all five members null so they can be filled through the setters.
     */
    public CtDataRefBillValue() {
    }

    /**
     * The arguments come in the same order as the fields. The key's property name comes before its
     * value, and the number's property name comes before its value.
     */
    public CtDataRefBillValue(String billEntityNumber, String billPkProp, Object billPkVal, String billNumberProp,
            String billNumberVal) {
        this.billEntityNumber = billEntityNumber;
        this.billPkProp = billPkProp;
        this.billPkVal = billPkVal;
        this.billNumberProp = billNumberProp;
        this.billNumberVal = billNumberVal;
    }

    public String getBillEntityNumber() {
        return billEntityNumber;
    }

    public void setBillEntityNumber(String billEntityNumber) {
        this.billEntityNumber = billEntityNumber;
    }

    public String getBillPkProp() {
        return billPkProp;
    }

    public void setBillPkProp(String billPkProp) {
        this.billPkProp = billPkProp;
    }

    public Object getBillPkVal() {
        return billPkVal;
    }

    public void setBillPkVal(Object billPkVal) {
        this.billPkVal = billPkVal;
    }

    public String getBillNumberProp() {
        return billNumberProp;
    }

    public void setBillNumberProp(String billNumberProp) {
        this.billNumberProp = billNumberProp;
    }

    public String getBillNumberVal() {
        return billNumberVal;
    }

    public void setBillNumberVal(String billNumberVal) {
        this.billNumberVal = billNumberVal;
    }
}
