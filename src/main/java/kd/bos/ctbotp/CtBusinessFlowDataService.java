/*
 * Collects bill-level link rows (source bill to target bill) from the link records stored in this
 * tenant, either one hop or level by level, and hands out a CtLinkTreeBuilder that turns those
 * rows into up or down trees. Every public loader funnels into walk and differs only in direction,
 * in whether to stop after one hop, and in which links to keep. walk queries direct links per
 * table group through links, and turns each kept link into a row whose two ids come from
 * billRowId.
 */
package kd.bos.ctbotp;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.link.CtLkUpQueryArgs;
import kd.bos.entity.ctbotp.runtime.CtBFRow;
import kd.bos.entity.ctbotp.runtime.CtBFRowId;
import kd.bos.entity.ctbotp.runtime.CtBFTable;

/**
 * 单据级业务流程数据：从本租户存下的单据关联关系得到关联行（源单到目标单），可只取直接上下级，也可逐级取全；
 * 并由关联行构建上查、下查树。
 */
public class CtBusinessFlowDataService {

    /** 这些单据的下游关联行；onlyDirt 为真时只取直接下级。 */
    public List<CtBFRow> loadCtBillLinkDownRows(String tenantCode, String accountId, String entityNumber, Long[] billIds,
            boolean onlyDirt) {
        return walk(true, tenantCode, accountId, entityNumber, billIds, onlyDirt, lk -> true);
    }

    /** 这些单据的上游关联行；onlyDirt 为真时只取直接上级。 */
    public List<CtBFRow> loadCtBillLinkUpRows(String tenantCode, String accountId, String entityNumber, Long[] billIds,
            boolean onlyDirt) {
        return walk(false, tenantCode, accountId, entityNumber, billIds, onlyDirt, lk -> true);
    }

    /** 这些单据的直接上级关联行。 */
    public List<CtBFRow> loadCtBillLinkUpDirt(String tenantCode, String accountId, String entityNumber, Long[] billIds) {
        return loadCtBillLinkUpRows(tenantCode, accountId, entityNumber, billIds, true);
    }

    /** 同一租户账套内的下游关联行；onlyDirt 为真时只取直接下级。 */
    public List<CtBFRow> loadBillLinkDown(String tenantCode, String accountId, String entityNumber, Long[] billIds,
            boolean onlyDirt) {
        // Links whose source and target differ in tenant or account are dropped, so their far ends
        // are never expanded.
        return walk(true, tenantCode, accountId, entityNumber, billIds, onlyDirt,
            lk -> lk.getsTenantCode().equals(lk.gettTenantCode()) && lk.getsAccountId().equals(lk.gettAccountId()));
    }

    /** 通往其他租户或账套的直接下级关联行。 */
    public List<CtBFRow> getTenantDirtBillLkDown(String tenantCode, String accountId, String entityNumber, List<Long> billIds) {
        // This is the inverse filter: only links whose target lies in a different tenant or
        // account are kept, and with oneHop set only the starting bills are queried.
        return walk(true, tenantCode, accountId, entityNumber, billIds.toArray(new Long[0]), true,
            lk -> !lk.getsTenantCode().equals(lk.gettTenantCode()) || !lk.getsAccountId().equals(lk.gettAccountId()));
    }

    public CtLinkTreeBuilder getLinkTreeBuilder() {
        return new CtLinkTreeBuilder();
    }

    /** 单据级的行：单据本身，表为单据主表。 */
    public static CtBFRowId billRowId(String tenantCode, String accountId, String entityNumber, Long billId) {
        // A bill-level id uses the main table for both the entity table and the row table, and the
        // bill id as both bill and row id; for example, bill 1001 of an entity whose main table id
        // is 7 gives (7, 1001, 7, 1001).
        Long tableId = EntityMetadataCache.loadTableDefine(entityNumber, entityNumber).getTableId();
        CtBFRowId rowId = new CtBFRowId(tenantCode, accountId, tableId, billId, tableId, billId);
        rowId.setMainEntityKey(entityNumber);
        rowId.setEntityKey(entityNumber);
        return rowId;
    }

    /**
     * Breadth-first walk in which each queue entry is one table (tenant, account, entity) with the
     * bill ids to query there. Each pass turns the kept links into rows and groups the far end of
     * each new link by its table for the next pass. For example, going down from A with links A→B
     * and B→C, pass one yields A→B and queues B, pass two yields B→C and queues C, and pass three
     * finds nothing, which ends the loop.
     */
    private List<CtBFRow> walk(boolean down, String tenantCode, String accountId, String entityNumber, Long[] billIds,
            boolean oneHop, Predicate<CtBillLk> keep) {
        List<CtBFRow> rows = new ArrayList<>();
        // Holds the keys of links already turned into rows, each key joining both ends' tenant,
        // account, entity and bill id. A link seen once yields no further work, which removes
        // duplicates across passes and ends loops such as A→B→A.
        Set<String> seen = new HashSet<>();
        Deque<Map.Entry<CtBFTable, List<Long>>> todo = new ArrayDeque<>();
        todo.add(Map.entry(new CtBFTable(tenantCode, accountId, entityNumber), Arrays.asList(billIds)));
        while (!todo.isEmpty()) {
            Map.Entry<CtBFTable, List<Long>> step = todo.poll();
            Map<CtBFTable, List<Long>> next = new LinkedHashMap<>();
            for (CtBillLk lk : links(down, step.getKey(), step.getValue())) {
                String key = String.join("|", lk.getsTenantCode(), lk.getsAccountId(), lk.getsEntityKey(),
                        String.valueOf(lk.getSBillId()), lk.gettTenantCode(), lk.gettAccountId(), lk.gettEntityKey(),
                        String.valueOf(lk.getTBillId()));
                // The keep test runs first, so a rejected link is never recorded in seen and its
                // far end is never queued.
                if (!keep.test(lk) || !seen.add(key)) {
                    continue;
                }
                CtBFRow row = new CtBFRow();
                row.setSId(billRowId(lk.getsTenantCode(), lk.getsAccountId(), lk.getsEntityKey(), lk.getSBillId()));
                row.setId(billRowId(lk.gettTenantCode(), lk.gettAccountId(), lk.gettEntityKey(), lk.getTBillId()));
                rows.add(row);
                // Going down, the next query starts from the target; going up, it starts from the
                // source.
                CtBFRowId other = down ? row.getId() : row.getSId();
                next.computeIfAbsent(new CtBFTable(other.getTenantId(), other.getAccountId(), other.getMainEntityKey()),
                    k -> new ArrayList<>()).add(other.getBillId());
            }
            // With oneHop the collected groups are discarded, so the loop ends after the first
            // pass.
            if (!oneHop) {
                todo.addAll(next.entrySet());
            }
        }
        return rows;
    }

    /**
     * The down query matches links whose source is in the given table and bills; the up query
     * matches links whose target is. Both return only direct links, which is why walk loops for
     * deeper levels.
     */
    private static List<CtBillLk> links(boolean down, CtBFTable table, List<Long> billIds) {
        if (down) {
            CtLkDownQueryArgs args = new CtLkDownQueryArgs();
            args.setsTenantCode(table.getTenantId());
            args.setsAccountId(table.getAccountId());
            args.setsEntityKey(table.getMainEntityKey());
            args.setsBillIds(billIds);
            return CtBillLinkService.getCtDirtBillLkDown(args);
        }
        CtLkUpQueryArgs args = new CtLkUpQueryArgs();
        args.settTenantCode(table.getTenantId());
        args.settAccountId(table.getAccountId());
        args.settEntityKey(table.getMainEntityKey());
        args.settBillIds(billIds);
        return CtBillLinkService.getCtDirtBillLkUp(args);
    }
}
