/*
 * A node of the tree the source rows are grouped into: the root holds all rows, its children one
 * target bill each, theirs one target entry row each, and below those one target sub-entry row
 * each. A bill node also carries the target bill's id and whether it covers a bill pushed before.
 * A push in batches sends whole bills, so a bill's rows are always its first and only batch.
 */
package kd.bos.service.ctbotp.convert.group;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.BaseDataPropInfo;

/**
 * 源单行分组
 */
public class CtSourceRowsGroup {

    private final CtSourceRowsGroupKey groupKey;
    private final List<DynamicObject> sourceRows = new ArrayList<>();
    private final List<CtSourceRowsGroup> childGroupList = new ArrayList<>();
    private Object targetBillId;
    private boolean conver;

    public CtSourceRowsGroup(CtSourceRowsGroupKey groupKey, List<DynamicObject> sourceRows) {
        this.groupKey = groupKey;
        this.sourceRows.addAll(sourceRows);
    }

    /**
     * 按分组键把本组的行分到下级组，组序为各键首次出现的顺序
     */
    public void split(CtSourceRowsGroupKeyBuilder keyBuilder, Map<String, BaseDataPropInfo> baseDataPropInfoMap,
            Map<String, DynamicProperty> srcFldPropertys) {
        Map<CtSourceRowsGroupKey, List<DynamicObject>> groups = new LinkedHashMap<>();
        for (DynamicObject row : sourceRows) {
            groups.computeIfAbsent(keyBuilder.getFldValues(baseDataPropInfoMap, srcFldPropertys, row), k -> new ArrayList<>()).add(row);
        }
        for (Map.Entry<CtSourceRowsGroupKey, List<DynamicObject>> group : groups.entrySet()) {
            childGroupList.add(new CtSourceRowsGroup(group.getKey(), group.getValue()));
        }
    }

    public CtSourceRowsGroupKey getGroupKey() {
        return groupKey;
    }

    public List<DynamicObject> getSourceRows() {
        return sourceRows;
    }

    public List<CtSourceRowsGroup> getChildGroupList() {
        return childGroupList;
    }

    public Object getTargetBillId() {
        return targetBillId;
    }

    public void setTargetBillId(Object targetBillId) {
        this.targetBillId = targetBillId;
    }

    /**
     * 是否覆盖更新已下推的目标单
     */
    public boolean isConver() {
        return conver;
    }

    public void setConver(boolean conver) {
        this.conver = conver;
    }

    public boolean isFirstBatch() {
        return true;
    }

    public boolean isExistNextBatch() {
        return false;
    }

    /**
     * 本组首个目标分录行的行号
     */
    public int getStartEntrySeq() {
        return 0;
    }
}
