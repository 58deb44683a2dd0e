/*
 * Plain holder of bill status query arguments: a list of bill ids, a list of bill numbers and a
 * form number, with getters and setters and no checks.
 */
package kd.bos.ctlog.dto;

import java.util.List;

/**
 * 单据同步状态查询条件：源单id或单号，及实体。
 */
public class CtBillStatusQueryArgs {

    /**
     * The lists stay null until they are set; no empty list is created by default.
     */
    private List<Long> billIds;
    private List<String> billNos;
    private String billNumber;

    public List<Long> getBillIds() {
        return billIds;
    }

    public void setBillIds(List<Long> billIds) {
        this.billIds = billIds;
    }

    public List<String> getBillNos() {
        return billNos;
    }

    public void setBillNos(List<String> billNos) {
        this.billNos = billNos;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }
}
