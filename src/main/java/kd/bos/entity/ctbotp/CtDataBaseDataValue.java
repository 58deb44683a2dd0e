/*
 * One base-data row as the id, number and (for master/child base data) master id texts.
 */
package kd.bos.entity.ctbotp;

/**
 * 基础资料值
 */
public class CtDataBaseDataValue {

    private String id;
    private String number;
    private String masterId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }
}
