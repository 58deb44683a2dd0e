/*
 * Adds source and target bill id lists to SyncRoute. Both lists start empty and mutable, but the
 * setters store the given list itself, so a null or shared list can replace them.
 */
package kd.bos.entity.ctbotp.sync;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条同步路线上的源单与目标单。
 */
public class SyncBillRoute extends SyncRoute {

    private List<Long> sBillIds = new ArrayList<>();
    private List<Long> tBillIds = new ArrayList<>();

    public List<Long> getsBillIds() {
        return sBillIds;
    }

    public void setsBillIds(List<Long> sBillIds) {
        this.sBillIds = sBillIds;
    }

    public List<Long> gettBillIds() {
        return tBillIds;
    }

    public void settBillIds(List<Long> tBillIds) {
        this.tBillIds = tBillIds;
    }
}
