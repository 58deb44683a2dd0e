/*
 * Adds three values to the inherited down-query arguments: a flag, a level counter and the node
 * data collected so far. onlyDirtTarget is a boxed Boolean and stays null until set. level starts
 * at 0. allNodeData starts as an empty ArrayList that getAllNodeData hands out directly, so
 * callers can add to it in place.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.link.CtLookTenantNodeData;

/**
 * 跨租户单据下查请求：是否只查直接下级，及逐级查询的层级与已查节点。
 */
public class CtLkDownQueryReq extends CtLkDownQueryArgs {

    private Boolean onlyDirtTarget;
    private int level;
    private List<CtLookTenantNodeData> allNodeData = new ArrayList<>();

    public Boolean getOnlyDirtTarget() {
        return onlyDirtTarget;
    }

    public void setOnlyDirtTarget(Boolean onlyDirtTarget) {
        this.onlyDirtTarget = onlyDirtTarget;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<CtLookTenantNodeData> getAllNodeData() {
        return allNodeData;
    }

    public void setAllNodeData(List<CtLookTenantNodeData> allNodeData) {
        this.allNodeData = allNodeData;
    }
}
