/*
 * One node of an upstream tree: a row id set only by the constructor, and a mutable parent list
 * that starts empty and that callers grow through getParents.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * 上查树的一个节点：一行及其上游各行。
 */
public class CtBFRowLinkUpNode {

    private CtBFRowId rowId;
    private List<CtBFRowLinkUpNode> parents = new ArrayList<>();

    public CtBFRowLinkUpNode(CtBFRowId rowId) {
        this.rowId = rowId;
    }

    public CtBFRowId getRowId() {
        return rowId;
    }

    public List<CtBFRowLinkUpNode> getParents() {
        return parents;
    }
}
