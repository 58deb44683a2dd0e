/*
 * Holds the bill-level and entry-level links that are added together. Both lists start empty and
 * mutable, and each getter returns that same list, so callers can add to it in place.
 */
package kd.bos.entity.ctbotp.link;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加关联关系的参数：单据级与分录级关联关系。
 */
public class CtAddLinkArgs {

    private List<CtBillLk> ctBillLks = new ArrayList<>();
    private List<CtBillEntryLk> ctBillEntryLks = new ArrayList<>();

    public List<CtBillLk> getCtBillLks() {
        return ctBillLks;
    }

    public void setCtBillLks(List<CtBillLk> ctBillLks) {
        this.ctBillLks = ctBillLks;
    }

    public List<CtBillEntryLk> getCtBillEntryLks() {
        return ctBillEntryLks;
    }

    public void setCtBillEntryLks(List<CtBillEntryLk> ctBillEntryLks) {
        this.ctBillEntryLks = ctBillEntryLks;
    }
}
