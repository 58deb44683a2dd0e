/*
 * A flex field value as sent between tenants: the source flex id and its dimension items, keyed
 * by base-data form (or by dimension name for typed-in dimensions).
 */
package kd.bos.entity.ctbotp;

import java.util.List;
import java.util.Map;

/**
 * 弹性域值
 */
public class CtDataFlexValue {

    private Long flexId;
    private Map<String, List<CtFlexItem>> flexItemMap;

    public CtDataFlexValue() {
    }

    public CtDataFlexValue(Long flexId, Map<String, List<CtFlexItem>> flexItemMap) {
        this.flexId = flexId;
        this.flexItemMap = flexItemMap;
    }

    public Long getFlexId() {
        return flexId;
    }

    public void setFlexId(Long flexId) {
        this.flexId = flexId;
    }

    public Map<String, List<CtFlexItem>> getFlexItemMap() {
        return flexItemMap;
    }

    public void setFlexItemMap(Map<String, List<CtFlexItem>> flexItemMap) {
        this.flexItemMap = flexItemMap;
    }
}
