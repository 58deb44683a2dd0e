/*
 * Collects entry-level link rows (source entry row to target entry row) from the link data that
 * the target side stores in this tenant, either one hop or level by level. down follows the
 * tenant's bill routes from the source bills to local target entities and reads their link data.
 * up reads the link data of the given target entries directly and climbs only through sources that
 * are themselves local. Both go through read, which merges the per-entry relation tables from
 * CtEntryLkForCtlkReader with the entity's tracker table, and through toRow, which stamps the
 * target end with the current request's tenant and account.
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
import java.util.function.Function;
import java.util.function.Predicate;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.sync.CtSyncBillRouteService;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.CtLinkSetElement;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.link.CtBillEntryLk;
import kd.bos.entity.ctbotp.link.CtEntryLkDownQueryArgs;
import kd.bos.entity.ctbotp.link.CtEntryLkUpQueryArgs;
import kd.bos.entity.ctbotp.runtime.CtBFRow;
import kd.bos.entity.ctbotp.runtime.CtBFRowId;
import kd.bos.entity.ctbotp.sync.SyncBillRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.helper.CtTrackerTypes;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

/**
 * 分录级业务流程数据：从本租户存下的分录关联关系得到关联行（源分录行到目标分录行），可只取直接上下级，也可逐级取全。
 * 下查沿本租户的单据路线找到目标单，再读目标单的分录关联表与追踪表；上查直接读目标单的分录关联表与追踪表。
 */
public class CtBusinessFlowEntryDataService {

    /** 这些源分录行的下游关联行，逐级取全。 */
    public List<CtBFRow> loadCtEntryLinkDownRows(CtEntryLkDownQueryArgs args) {
        return down(args, false, lk -> true);
    }

    /** 其他租户或账套的这些源分录行在本租户的直接下级关联行。 */
    public List<CtBFRow> getTenantDirtEntryLkDown(CtEntryLkDownQueryArgs args) {
        // Keeps only links whose source lies in another tenant or account, and stops after one
        // hop.
        return down(args, true, lk -> !isLocal(lk));
    }

    /**
     * 本租户账套内这些分录行的下游关联行；选项 botp_track_only_dirt_link 为 true 时只取直接下级。
     */
    public List<CtBFRow> loadLinkRowUpNodes(String mainEntityKey, String entryKey, Long[] billIds, Long[] entryIds,
            OperateOption option) {
        CtEntryLkDownQueryArgs args = new CtEntryLkDownQueryArgs();
        args.setsTenantCode(RequestContext.get().getTenantId());
        args.setsAccountId(RequestContext.get().getAccountId());
        args.setsMainEntityKey(mainEntityKey);
        args.setsEntryKey(entryKey);
        args.setsBillIds(Arrays.asList(billIds));
        args.setsEntryIds(Arrays.asList(entryIds));
        // Any value other than "true" (ignoring case), including the default, walks all levels.
        boolean onlyDirt = Boolean.parseBoolean(option.getVariableValue("botp_track_only_dirt_link", "false"));
        // Only links whose source is the current tenant and account are kept.
        return down(args, onlyDirt, this::isLocal);
    }

    /** 本租户这些目标分录行的上游关联行，逐级取全。 */
    public List<CtBFRow> loadCtEntryLinkUpRows(CtEntryLkUpQueryArgs args) {
        return up(args, false);
    }

    /** 本租户这些目标分录行的直接上级关联行。 */
    public List<CtBFRow> loadCtEntryLinkUpDirt(CtEntryLkUpQueryArgs args) {
        return up(args, true);
    }

    /**
     * Breadth-first like the bill-level walk, but each queue entry is a full set of down-query
     * args: source tenant, account, entity, entry key, bills and entry rows. For each entry, the
     * routes from its source bills name target entities and bills. Targets of new links are
     * grouped by entity and entry into the next pass's source args, always under the current
     * tenant and account.
     */
    private List<CtBFRow> down(CtEntryLkDownQueryArgs args, boolean oneHop, Predicate<CtBillEntryLk> keep) {
        String tenant = RequestContext.get().getTenantId();
        String account = RequestContext.get().getAccountId();
        List<CtBFRow> rows = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        Deque<CtEntryLkDownQueryArgs> todo = new ArrayDeque<>();
        todo.add(args);
        while (!todo.isEmpty()) {
            CtEntryLkDownQueryArgs s = todo.poll();
            Map<String, CtEntryLkDownQueryArgs> next = new LinkedHashMap<>();
            for (SyncBillRoute route : CtSyncBillRouteService.getSyncBillRouteDownWithBillIds(s.getsTenantCode(),
                    s.getsAccountId(), s.getsMainEntityKey(), s.getsBillIds())) {
                // Only routes that land in the current tenant and account are followed, because
                // read loads from the current tenant's entity data.
                if (!route.getTtenantCode().equals(tenant) || !route.gettAccountId().equals(account)) {
                    continue;
                }
                // The filter is built per source-entry field name because the relation tables call
                // that column sentrykey and the tracker table calls it slkentitykey. The other
                // conditions pin the route's target bills and the query's source tenant, account,
                // entity and entry rows.
                Function<String, QFilter> filter = sEntryKeyField -> new QFilter("tbillid", "in", route.gettBillIds())
                        .and("stenantid", "=", s.getsTenantCode()).and("saccountid", "=", s.getsAccountId())
                        .and("sentitykey", "=", s.getsMainEntityKey()).and(sEntryKeyField, "=", s.getsEntryKey())
                        .and("sid", "in", s.getsEntryIds());
                for (CtBillEntryLk lk : read(route.gettEntityKey(), null, filter)) {
                    // The keep test runs before seen, so a rejected link is not recorded. Link ids
                    // are paired with the target entity in the key, so equal ids from different
                    // entities' link data stay distinct.
                    if (!keep.test(lk) || !seen.add(lk.gettEntityKey() + "|" + lk.getId())) {
                        continue;
                    }
                    rows.add(toRow(lk));
                    // Grouping by target entity and entry makes each next-pass query cover a
                    // single source entry table; a bill id is appended once for every entry row it
                    // carries.
                    CtEntryLkDownQueryArgs n = next.computeIfAbsent(lk.gettEntityKey() + "|" + lk.gettEntryKey(), k -> {
                        CtEntryLkDownQueryArgs a = new CtEntryLkDownQueryArgs();
                        a.setsTenantCode(tenant);
                        a.setsAccountId(account);
                        a.setsMainEntityKey(lk.gettEntityKey());
                        a.setsEntryKey(lk.gettEntryKey());
                        a.setsBillIds(new ArrayList<>());
                        a.setsEntryIds(new ArrayList<>());
                        return a;
                    });
                    n.getsBillIds().add(lk.gettBillId());
                    n.getsEntryIds().add(lk.gettId());
                }
            }
            if (!oneHop) {
                todo.addAll(next.values());
            }
        }
        return rows;
    }

    /**
     * Upward walk in which each entry names a local target entity, entry, bills and entry rows.
     * The filter ignores the field name it is given, because only target-side columns are used.
     * Every link found becomes a row, but only links whose source is local are followed, because
     * read looks only at this tenant's entities.
     */
    private List<CtBFRow> up(CtEntryLkUpQueryArgs args, boolean oneHop) {
        List<CtBFRow> rows = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        Deque<CtEntryLkUpQueryArgs> todo = new ArrayDeque<>();
        todo.add(args);
        while (!todo.isEmpty()) {
            CtEntryLkUpQueryArgs t = todo.poll();
            Map<String, CtEntryLkUpQueryArgs> next = new LinkedHashMap<>();
            Function<String, QFilter> filter = sEntryKeyField -> new QFilter("tbillid", "in", t.gettBillIds())
                    .and("tid", "in", t.gettEntryIds());
            for (CtBillEntryLk lk : read(t.gettMainEntityKey(), t.gettEntryKey(), filter)) {
                if (!seen.add(lk.gettEntityKey() + "|" + lk.getId())) {
                    continue;
                }
                rows.add(toRow(lk));
                // A foreign source still appears as a row, which ends that branch.
                if (isLocal(lk)) {
                    CtEntryLkUpQueryArgs n = next.computeIfAbsent(lk.getsEntityKey() + "|" + lk.getsEntryKey(), k -> {
                        CtEntryLkUpQueryArgs a = new CtEntryLkUpQueryArgs();
                        a.settMainEntityKey(lk.getsEntityKey());
                        a.settEntryKey(lk.getsEntryKey());
                        a.settBillIds(new ArrayList<>());
                        a.settEntryIds(new ArrayList<>());
                        return a;
                    });
                    n.gettBillIds().add(lk.getsBillId());
                    n.gettEntryIds().add(lk.getsId());
                }
            }
            if (!oneHop) {
                todo.addAll(next.values());
            }
        }
        return rows;
    }

    /**
     * 目标单实体一个分录（为空时全部分录）的分录关联关系：分录关联表（多分录镜像生单）与跨租户追踪表（按关联实体生单）中的行。
     * filter 按源分录字段名（关联表 sentrykey、追踪表 slkentitykey）给出过滤。
     */
    private static List<CtBillEntryLk> read(String tEntityKey, String tEntryKey, Function<String, QFilter> filter) {
        List<CtBillEntryLk> lks = CtEntryLkForCtlkReader.read(tEntityKey, tEntryKey, filter.apply("sentrykey"));
        CtLinkSetElement linkSet = CtConvertMetaServiceHelper.loadCtLinkSet(tEntityKey);
        if (linkSet == null || StringUtils.isBlank(linkSet.getCtTrackerTable())) {
            return lks;
        }
        // For tracker rows, a given target entry becomes an extra tlkentitykey condition; the
        // reader already picks relation tables per entry.
        QFilter tcFilter = filter.apply("slkentitykey");
        if (tEntryKey != null) {
            tcFilter.and("tlkentitykey", "=", tEntryKey);
        }
        BillEntityType type = CtTrackerTypes.buildTrackerTypes(
                (BillEntityType) EntityMetadataCache.getDataEntityType(tEntityKey)).getEntryTrackerType();
        // Tracker rows are mapped field by field because their column names, such as stenantid,
        // slkentitykey and tlkentitykey, differ from the link property names.
        for (DynamicObject row : BusinessDataServiceHelper.load(BusinessDataReader.queryPks(type, tcFilter.toArray(), null, -1), type)) {
            CtBillEntryLk lk = new CtBillEntryLk();
            lk.setId(row.getLong("id"));
            lk.setsTenantCode(row.getString("stenantid"));
            lk.setsAccountId(row.getString("saccountid"));
            lk.setsEntityKey(row.getString("sentitykey"));
            lk.setsEntryKey(row.getString("slkentitykey"));
            lk.setsBillId(row.getLong("sbillid"));
            lk.setsId(row.getLong("sid"));
            lk.settEntityKey(row.getString("tentitykey"));
            lk.settEntryKey(row.getString("tlkentitykey"));
            lk.settBillId(row.getLong("tbillid"));
            lk.settId(row.getLong("tid"));
            lks.add(lk);
        }
        return lks;
    }

    /** 源端是否本租户账套。 */
    private boolean isLocal(CtBillEntryLk lk) {
        // The context values are compared first, so a null tenant or account on the link gives
        // false rather than an exception.
        return RequestContext.get().getTenantId().equals(lk.getsTenantCode())
                && RequestContext.get().getAccountId().equals(lk.getsAccountId());
    }

    /**
     * The target end always gets the current tenant and account, because the link is stored on the
     * target side in this tenant. The source end keeps the tenant and account recorded in the
     * link.
     */
    private static CtBFRow toRow(CtBillEntryLk lk) {
        CtBFRow row = new CtBFRow();
        row.setSId(entryRowId(lk.getsTenantCode(), lk.getsAccountId(), lk.getsEntityKey(), lk.getsEntryKey(),
                lk.getsBillId(), lk.getsId()));
        row.setId(entryRowId(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(), lk.gettEntityKey(),
                lk.gettEntryKey(), lk.gettBillId(), lk.gettId()));
        return row;
    }

    /**
     * The main table id comes from the entity itself and the row table id from the entry, so an
     * entry row carries the main table id with its bill id and the entry's table id with its entry
     * id.
     */
    private static CtBFRowId entryRowId(String tenant, String account, String entityKey, String entryKey, Long billId,
            Long entryId) {
        CtBFRowId rowId = new CtBFRowId(tenant, account,
                EntityMetadataCache.loadTableDefine(entityKey, entityKey).getTableId(), billId,
                EntityMetadataCache.loadTableDefine(entityKey, entryKey).getTableId(), entryId);
        rowId.setMainEntityKey(entityKey);
        rowId.setEntityKey(entryKey);
        return rowId;
    }
}
