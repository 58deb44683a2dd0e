/*
 * The bill types of one pushed bill: the source bill's type (id and number, from its tenant) and
 * the target bill type chosen for it (0 or null: none).
 */
package kd.bos.entity.ctbotp.billtype;

/**
 * 单据类型信息
 */
public class BillTypeInfo {

    private Long sBillTypeId;
    private String sBillTypeNumber;
    private Long tBillTypeId;

    public Long getsBillTypeId() {
        return sBillTypeId;
    }

    public void setsBillTypeId(Long sBillTypeId) {
        this.sBillTypeId = sBillTypeId;
    }

    public String getsBillTypeNumber() {
        return sBillTypeNumber;
    }

    public void setsBillTypeNumber(String sBillTypeNumber) {
        this.sBillTypeNumber = sBillTypeNumber;
    }

    public Long gettBillTypeId() {
        return tBillTypeId;
    }

    public void settBillTypeId(Long tBillTypeId) {
        this.tBillTypeId = tBillTypeId;
    }
}
