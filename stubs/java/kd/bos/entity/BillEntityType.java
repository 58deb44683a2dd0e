/*
 * Stand-in for the host platform's bill type: a main entity with bill number and status fields.
 */
package kd.bos.entity;

public class BillEntityType extends MainEntityType implements Cloneable {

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

    /** The fields of the header and of every entry, by key. */
    public java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> getAllFields() {
        java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> fields = new java.util.LinkedHashMap<>();
        for (EntityType entity : getAllEntities().values()) {
            fields.putAll(entity.getFields());
        }
        return fields;
    }

    /** A copy sharing this type's properties. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** This type; the stand-in reads whole rows, so a type limited to some fields is the type itself. */
    public MainEntityType getSubEntityType(java.util.Collection<String> fields) {
        return this;
    }
}
