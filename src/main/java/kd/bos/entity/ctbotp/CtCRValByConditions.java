/*
 * The branches of a field map valued by condition, tried in order; the first whose condition holds
 * gives the value.
 */
package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.List;

/**
 * 按条件取值
 */
public class CtCRValByConditions {

    private List<CtCRValByCondition> items = new ArrayList<>();

    public List<CtCRValByCondition> getItems() {
        return items;
    }

    public void setItems(List<CtCRValByCondition> items) {
        this.items = items;
    }
}
