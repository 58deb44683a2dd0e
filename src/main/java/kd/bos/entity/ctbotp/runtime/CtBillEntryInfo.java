/*
 * Groups the bill ids and entry ids gathered under one main entity and one entry key. The two
 * lists are independent, and nothing here keeps their sizes matched.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个实体分录下收集到的单据与分录行。
 */
public class CtBillEntryInfo {

    private String mainEntityKey;
    private String entryKey;
    private List<Long> billIds = new ArrayList<>();
    private List<Long> entryIds = new ArrayList<>();

    public CtBillEntryInfo() {
    }

    /**
     * Copies both lists, so later changes to the caller's lists do not show here. Passing null for
     * either list throws NullPointerException from the ArrayList copy constructor.
     */
    public CtBillEntryInfo(String mainEntityKey, String entryKey, List<Long> billIds, List<Long> entryIds) {
        this.mainEntityKey = mainEntityKey;
        this.entryKey = entryKey;
        this.billIds = new ArrayList<>(billIds);
        this.entryIds = new ArrayList<>(entryIds);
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

    /**
     * Unlike the constructor, the setters store the given list itself, so this object and the
     * caller then share the same list.
     */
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
