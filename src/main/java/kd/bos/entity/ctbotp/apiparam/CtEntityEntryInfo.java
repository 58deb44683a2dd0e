/*
 * Names one entry of one main entity together with the bills and entry rows to query. The entry
 * request classes collect several of these.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.ArrayList;
import java.util.List;

/**
 * 分录查询请求中的一组实体分录：单据与分录行。
 */
public class CtEntityEntryInfo {

    private String mainEntityKey;
    private String entryKey;
    /**
     * Starts empty with the no-argument constructor.
     */
    private List<Long> billIds = new ArrayList<>();
    /**
     * Nothing ties the entry ids to the bill ids by position, and the two list sizes are not
     * checked against each other.
     */
    private List<Long> entryIds = new ArrayList<>();

    public CtEntityEntryInfo() {
    }

    /**
     * Stores the lists by reference, so null arguments leave these members null instead of empty.
     */
    public CtEntityEntryInfo(String mainEntityKey, String entryKey, List<Long> billIds, List<Long> entryIds) {
        this.mainEntityKey = mainEntityKey;
        this.entryKey = entryKey;
        this.billIds = billIds;
        this.entryIds = entryIds;
    }

    public String getMainEntityKey() {
        return mainEntityKey;
    }

    public void setMainEntityKey(String mainEntityKey) {
        this.mainEntityKey = mainEntityKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public List<Long> getBillIds() {
        return billIds;
    }

    public void setBillIds(List<Long> billIds) {
        this.billIds = billIds;
    }

    public List<Long> getEntryIds() {
        return entryIds;
    }

    public void setEntryIds(List<Long> entryIds) {
        this.entryIds = entryIds;
    }
}
