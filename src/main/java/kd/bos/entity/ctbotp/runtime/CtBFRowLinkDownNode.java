/*
 * One node of a downstream tree: a row id set only by the constructor, and a mutable child list
 * that starts empty and that callers grow through getChildren.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * 下查树的一个节点：一行及其下游各行。
 */
public class CtBFRowLinkDownNode {

    private CtBFRowId rowId;
    private List<CtBFRowLinkDownNode> children = new ArrayList<>();

    public CtBFRowLinkDownNode(CtBFRowId rowId) {
        this.rowId = rowId;
    }

    public CtBFRowId getRowId() {
        return rowId;
    }

    public List<CtBFRowLinkDownNode> getChildren() {
        return children;
    }
}
