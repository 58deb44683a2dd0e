/*
 * Carries the link rows found by an upward bill query, together with their table names. Both lists
 * start empty and are handed out by reference, so callers fill them in place, just as in
 * CtBillLkDownRes.
 */
package kd.bos.entity.ctbotp.apiresponse;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.runtime.CtBFRow;

/**
 * 单据上查的应答：关联行及实体名称。
 */
public class CtBillLkUpRes {

    private List<CtBFRow> ctBFRowList = new ArrayList<>();
    private List<CtTableInfoRes> ctTableInfos = new ArrayList<>();

    public List<CtBFRow> getCtBFRowList() {
        return ctBFRowList;
    }

    public void setCtBFRowList(List<CtBFRow> ctBFRowList) {
        this.ctBFRowList = ctBFRowList;
    }

    public List<CtTableInfoRes> getCtTableInfos() {
        return ctTableInfos;
    }

    public void setCtTableInfos(List<CtTableInfoRes> ctTableInfos) {
        this.ctTableInfos = ctTableInfos;
    }
}
