/*
 * Plain holder of sync log query arguments, with getters and setters and no checks. Start time,
 * end time and bill id are kept as strings, so the caller has to parse them.
 */
package kd.bos.ctlog.dto;

/**
 * 同步记录查询条件：时间段、源单id、单号、实体与条数。
 */
public class CtLogQueryArgs {

    private String queryStartTime;
    private String queryEndTime;
    private String billId;
    private String billNo;
    private String billNumber;
    /**
     * queryNum is 0 if it is never set; this class gives 0 no special meaning.
     */
    private int queryNum;

    public String getQueryStartTime() {
        return queryStartTime;
    }

    public void setQueryStartTime(String queryStartTime) {
        this.queryStartTime = queryStartTime;
    }

    public String getQueryEndTime() {
        return queryEndTime;
    }

    public void setQueryEndTime(String queryEndTime) {
        this.queryEndTime = queryEndTime;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public int getQueryNum() {
        return queryNum;
    }

    public void setQueryNum(int queryNum) {
        this.queryNum = queryNum;
    }
}
