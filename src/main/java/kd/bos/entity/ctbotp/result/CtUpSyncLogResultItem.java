/*
 * Holds one result to write back onto a source-side sync record: uniqueKey, status, description
 * and the target bill's id and number. It has the fields of CtSyncLogResultItem except the record
 * id, so uniqueKey is its only identifying field, and every field starts null.
 */
package kd.bos.entity.ctbotp.result;

/**
 * 回写到源单同步记录的一条结果。
 */
public class CtUpSyncLogResultItem {

    private String uniqueKey;
    private String status;
    private String desc;
    private Long tbillId;
    private String tbillNo;

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getTbillId() {
        return tbillId;
    }

    public void setTbillId(Long tbillId) {
        this.tbillId = tbillId;
    }

    public String getTbillNo() {
        return tbillNo;
    }

    public void setTbillNo(String tbillNo) {
        this.tbillNo = tbillNo;
    }
}
