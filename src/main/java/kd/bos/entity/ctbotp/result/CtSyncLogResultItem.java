/*
 * Holds the result of one sync record as plain mutable state: the record id, uniqueKey, status,
 * description, and the target bill's id and number. These six fields have the same names and types
 * as the matching fields of SyncLog.
 */
package kd.bos.entity.ctbotp.result;

/**
 * 目标单一条同步记录的结果。
 */
public class CtSyncLogResultItem {

    /**
     * No field has a default, so every getter returns null until its setter runs, and unboxing an
     * unset Long id throws NullPointerException.
     */
    private Long id;
    private String uniqueKey;
    private String status;
    private String desc;
    private Long tbillId;
    private String tbillNo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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
