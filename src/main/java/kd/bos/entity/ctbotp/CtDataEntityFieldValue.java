/*
 * The value of one field: plain text, a base-data row (by id, number and master id), a list of
 * base-data rows, a referenced bill, or a set of flex dimension values.
 */
package kd.bos.entity.ctbotp;

import java.util.List;

/**
 * 跨租户数据包字段值
 */
public class CtDataEntityFieldValue {

    /**
     * The plain text form. getSrcBillId parses this member as a Long when the field is sBillId.
     */
    private String value;
    /**
     * Set when the field refers to a single base-data row.
     */
    private CtDataBaseDataValue baseDataValue;
    /**
     * Set when the field refers to several base-data rows.
     */
    private List<CtDataBaseDataValue> baseDataValues;
    private CtDataRefBillValue refBillValue;
    private CtDataFlexValue flexValue;

    /**
     * Only the text member is set here; the other four stay null.
     */
    public static CtDataEntityFieldValue CreateSimpleValue(String value) {
        CtDataEntityFieldValue fieldValue = new CtDataEntityFieldValue();
        fieldValue.setValue(value);
        return fieldValue;
    }

    /**
     * Only the list member is set, and the caller's list is stored by reference, so later changes
     * to that list show through this value.
     */
    public static CtDataEntityFieldValue CreateBaseDataListValue(List<CtDataBaseDataValue> values) {
        CtDataEntityFieldValue fieldValue = new CtDataEntityFieldValue();
        fieldValue.setBaseDataValues(values);
        return fieldValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public CtDataBaseDataValue getBaseDataValue() {
        return baseDataValue;
    }

    public void setBaseDataValue(CtDataBaseDataValue baseDataValue) {
        this.baseDataValue = baseDataValue;
    }

    public List<CtDataBaseDataValue> getBaseDataValues() {
        return baseDataValues;
    }

    public void setBaseDataValues(List<CtDataBaseDataValue> baseDataValues) {
        this.baseDataValues = baseDataValues;
    }

    public CtDataRefBillValue getRefBillValue() {
        return refBillValue;
    }

    public void setRefBillValue(CtDataRefBillValue refBillValue) {
        this.refBillValue = refBillValue;
    }

    public CtDataFlexValue getFlexValue() {
        return flexValue;
    }

    public void setFlexValue(CtDataFlexValue flexValue) {
        this.flexValue = flexValue;
    }
}
