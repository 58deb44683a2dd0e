/*
 * Turns flat link rows into up or down trees rooted at given bills or entry rows. The four public
 * builders only make the root ids and call up or down once per root with a fresh path set. Bill
 * roots come from CtBusinessFlowDataService.billRowId; entry roots come from a table id and an
 * entry id. up and down recurse over the whole row list and match ids by equality.
 */
package kd.bos.ctbotp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.runtime.CtBFRow;
import kd.bos.entity.ctbotp.runtime.CtBFRowId;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkDownNode;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkUpNode;

/**
 * 由关联行构建上查、下查树：以给定的单据或分录行为根，沿关联行逐级挂上上游或下游各行；一条路径上不重复经过同一行。
 */
public class CtLinkTreeBuilder {

    public Map<Long, CtBFRowLinkUpNode> buildBillLinkUpNodes(String tenantCode, String accountId, String entityNumber,
            Long[] billIds, List<CtBFRow> rows) {
        Map<Long, CtBFRowLinkUpNode> nodes = new LinkedHashMap<>();
        for (Long billId : billIds) {
            nodes.put(billId, up(CtBusinessFlowDataService.billRowId(tenantCode, accountId, entityNumber, billId), rows,
                new HashSet<>()));
        }
        return nodes;
    }

    public Map<Long, CtBFRowLinkDownNode> buildBillLinkDownNodes(String tenantCode, String accountId, String entityNumber,
            Long[] billIds, List<CtBFRow> rows) {
        Map<Long, CtBFRowLinkDownNode> nodes = new LinkedHashMap<>();
        for (Long billId : billIds) {
            nodes.put(billId, down(CtBusinessFlowDataService.billRowId(tenantCode, accountId, entityNumber, billId), rows,
                new HashSet<>()));
        }
        return nodes;
    }

    /** 以表 tableId 中这些分录行为根的上查树。 */
    public List<CtBFRowLinkUpNode> buildLinkUpNodes(String tenantCode, String accountId, List<CtBFRow> rows, Long tableId,
            Long[] entryIds) {
        List<CtBFRowLinkUpNode> nodes = new ArrayList<>();
        for (Long entryId : entryIds) {
            // Entry roots carry only tenant, account, table id and entry id, with no main table or
            // bill id.
            nodes.add(up(new CtBFRowId(tenantCode, accountId, null, null, tableId, entryId), rows, new HashSet<>()));
        }
        return nodes;
    }

    /** 以实体分录中这些分录行为根的下查树。 */
    public List<CtBFRowLinkDownNode> buildLinkDownNodes(String tenantCode, String accountId, String mainEntityKey,
            String entryKey, Long[] entryIds, List<CtBFRow> rows) {
        // The entry's table id is looked up from entity metadata here, while buildLinkUpNodes
        // receives it ready-made.
        Long tableId = EntityMetadataCache.loadTableDefine(mainEntityKey, entryKey).getTableId();
        List<CtBFRowLinkDownNode> nodes = new ArrayList<>();
        for (Long entryId : entryIds) {
            nodes.add(down(new CtBFRowId(tenantCode, accountId, null, null, tableId, entryId), rows, new HashSet<>()));
        }
        return nodes;
    }

    /**
     * Each call scans every row for links whose source is this id, so the cost grows with tree
     * size times row count. path holds the ids on the current branch, and an id already on it
     * becomes a childless node, which ends a cycle such as A→B→A after one repeat. The id is
     * removed on return, so an id reached by two branches appears under both. added skips repeated
     * rows to the same child.
     */
    private CtBFRowLinkDownNode down(CtBFRowId rowId, List<CtBFRow> rows, Set<CtBFRowId> path) {
        CtBFRowLinkDownNode node = new CtBFRowLinkDownNode(rowId);
        if (path.add(rowId)) {
            Set<CtBFRowId> added = new HashSet<>();
            for (CtBFRow row : rows) {
                if (rowId.equals(row.getSId()) && added.add(row.getId())) {
                    node.getChildren().add(down(row.getId(), rows, path));
                }
            }
            path.remove(rowId);
        }
        return node;
    }

    /**
     * Mirrors down: rows are matched by their target and the walk climbs to their sources, with
     * the same cycle and duplicate handling.
     */
    private CtBFRowLinkUpNode up(CtBFRowId rowId, List<CtBFRow> rows, Set<CtBFRowId> path) {
        CtBFRowLinkUpNode node = new CtBFRowLinkUpNode(rowId);
        if (path.add(rowId)) {
            Set<CtBFRowId> added = new HashSet<>();
            for (CtBFRow row : rows) {
                if (rowId.equals(row.getId()) && added.add(row.getSId())) {
                    node.getParents().add(up(row.getSId(), rows, path));
                }
            }
            path.remove(rowId);
        }
        return node;
    }
}
