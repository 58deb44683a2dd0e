/*
 * Carries the link rows found by an upward entry query; the list starts empty and getCtBFRowList
 * returns it directly.
 */
package kd.bos.entity.ctbotp.apiresponse;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.runtime.CtBFRow;

/**
 * 分录上查的应答：关联行。
 */
public class CtEntryLkUpRes {

    private List<CtBFRow> ctBFRowList = new ArrayList<>();

    public List<CtBFRow> getCtBFRowList() {
        return ctBFRowList;
    }

    public void setCtBFRowList(List<CtBFRow> ctBFRowList) {
        this.ctBFRowList = ctBFRowList;
    }
}
