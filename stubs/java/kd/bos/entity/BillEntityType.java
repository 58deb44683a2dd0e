/*
 * Stand-in for the host platform's bill type: a main entity with bill number and status fields.
 */
package kd.bos.entity;

public class BillEntityType extends MainEntityType {

    private String billNo;
    private String billStatus;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    /** This type; the stand-in reads whole rows, so a type limited to some fields is the type itself. */
    public MainEntityType getSubEntityType(java.util.Collection<String> fields) {
        return this;
    }
}
