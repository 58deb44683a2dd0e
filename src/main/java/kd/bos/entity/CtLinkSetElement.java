/*
 * The cross-tenant link set of a form: the table that keeps its tracker rows and, per entry, the
 * table that keeps its entry link rows. It is read from the form's metadata.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 跨租户关联关系设置
 */
public class CtLinkSetElement {

    private String ctTrackerTable;
    private List<CtLinkSetItemElement> items = new ArrayList<>();

    public String getCtTrackerTable() {
        return ctTrackerTable;
    }

    public void setCtTrackerTable(String ctTrackerTable) {
        this.ctTrackerTable = ctTrackerTable;
    }

    public List<CtLinkSetItemElement> getItems() {
        return items;
    }

    public void setItems(List<CtLinkSetItemElement> items) {
        this.items = items;
    }
}
