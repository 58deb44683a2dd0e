/*
 * Reads what the operation callbacks need to find stale tracker rows: which target bills still
 * exist, the tracker rows of target bills grouped by bill and table, the entry ids still present,
 * and table definitions by entity or by id.
 */
package kd.bos.service.ctbotp.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.TableDefine;

/**
 * 跨租户tc级关系追踪表的读取
 */
public class CtBFTrackerDbService {

    /**
     * Gives the tracker table and its route; readTcRows needs it set first.
     */
    private CtTrackerTypes trackerTypes;

    private BillEntityType targetSubMainType;

    public void setTrackerTypes(CtTrackerTypes trackerTypes) {
        this.trackerTypes = trackerTypes;
    }

    public void setTargetSubMainType(BillEntityType targetSubMainType) {
        this.targetSubMainType = targetSubMainType;
    }

    /** 实体主表的表定义 */
    public TableDefine loadTableDefine(String entityNumber) {
        // Passing the entity number twice selects the entity's main table.
        return EntityMetadataCache.loadTableDefine(entityNumber, entityNumber);
    }

    /** 按表ID取表定义，没有时为null */
    public TableDefine loadTableDefine(Long tableId) {
        return EntityMetadataCache.loadTableDefine(tableId);
    }

    /** 仍存在的单据ID */
    public Set<Long> readBillIds(MainEntityType mainType, List<Long> billIds) {
        // Returns the subset of the given ids still in the bill's main table: asking for [1, 2, 3]
        // after 2 was deleted gives {1, 3}.
        String pk = mainType.getPrimaryKey().getAlias();
        SqlBuilder sql = new SqlBuilder().append("SELECT " + pk + " FROM " + mainType.getAlias() + " WHERE")
                .appendIn(pk, billIds);
        return readIds(mainType.getDBRouteKey(), sql);
    }

    /** 仍存在的分录行ID */
    public Set<Long> readEntryIds(Long[] billIds, EntryType entryType) {
        // Entry rows are filtered by the column named like the parent bill's primary key alias, so
        // every entry of the given bills is returned.
        SqlBuilder sql = new SqlBuilder().append("SELECT " + entryType.getPrimaryKey().getAlias() + " FROM "
                + entryType.getAlias() + " WHERE").appendIn(entryType.getParent().getPrimaryKey().getAlias(), billIds);
        return readIds(entryType.getDBRouteKey(), sql);
    }

    /**
     * 目标单的追踪行：目标单ID → 目标关联表ID（未给时为目标单表ID） → 追踪行ID → 目标行ID
     */
    public Map<Long, Map<Long, Map<Long, Long>>> readTcRows(Long[] billIds) {
        // Columns: tracker row id, target bill id, link table id or else table id, target row id.
        // COALESCE puts rows with a link table under that table instead of the bill table.
        SqlBuilder sql = new SqlBuilder()
                .append("SELECT fid, ftbillid, COALESCE(ftlktableid, fttableid), ftid FROM "
                        + trackerTypes.getEntryTrackerType().getAlias() + " WHERE")
                .appendIn("ftbillid", billIds);
        // The route is the tracker type's, which buildTrackerTypes sets to the target bill's
        // route.
        return DB.query(new DBRoute(trackerTypes.getEntryTrackerType().getDBRouteKey()), sql, rs -> {
            Map<Long, Map<Long, Map<Long, Long>>> map = new HashMap<>(billIds.length);
            while (rs.next()) {
                // A row (fid 5, ftbillid 10, table 7, ftid 88) becomes map[10][7][5] = 88.
                map.computeIfAbsent(rs.getLong(2), k -> new HashMap<>(1))
                        .computeIfAbsent(rs.getLong(3), k -> new HashMap<>()).put(rs.getLong(1), rs.getLong(4));
            }
            return map;
        });
    }

    private static Set<Long> readIds(String routeKey, SqlBuilder sql) {
        // Reads the first column of each row as a long, so duplicate ids collapse into one entry.
        return DB.query(new DBRoute(routeKey), sql, rs -> {
            Set<Long> ids = new HashSet<>();
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
            return ids;
        });
    }
}
