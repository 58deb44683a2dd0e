/*
 * Reads the entry links that this tenant stores for target bills, one relation table per
 * configured target entry in the entity's cross-tenant link set. readUpEntryLk and readDownEntryLk
 * build a filter, pass it to read, and convert the results with toRes. read loads each matching
 * table's rows through its tracker type and maps them with CtRowMapper. entryTrackerTypes exposes
 * the row type of one entry's table.
 */
package kd.bos.ctbotp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.CtLinkSetElement;
import kd.bos.entity.CtLinkSetItemElement;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.apiresponse.CtBillEntryLkRes;
import kd.bos.entity.ctbotp.link.CtBillEntryLk;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.helper.CtLkTrackerTypes;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

/**
 * 读取本租户存下的分录关联关系。分录关联关系记在目标单一端，每个目标单分录一张表（目标单跨租户关联配置中的分录关联表）。
 */
public class CtEntryLkForCtlkReader {

    /** 这些目标单（分录行）的分录关联关系；不给分录行时取单据的全部行。 */
    public static List<CtBillEntryLkRes> readUpEntryLk(String tEntityKey, Long[] tBillIds, String tEntryKey,
            Collection<Long> tEntryIds) {
        // A null or empty collection of entry rows adds no tid condition, so every row of the
        // bills is returned.
        return toRes(read(tEntityKey, tEntryKey, and(new QFilter("tbillid", "in", tBillIds), "tid", tEntryIds)));
    }

    /** 这些目标单上来自给定源单（分录行）的分录关联关系；不给源分录或源分录行时不按其过滤。 */
    public static List<CtBillEntryLkRes> readDownEntryLk(String sTenantCode, String sAccountId, String sEntityKey,
            Collection<Long> sBillIds, Long[] tBillIds, String sEntryKey, Collection<Long> sEntryIds, String tEntityKey) {
        // Source tenant, account, entity and bills are always filtered; the source entry and
        // source entry rows are filtered only when given.
        QFilter filter = new QFilter("tbillid", "in", tBillIds).and("stenantid", "=", sTenantCode)
                .and("saccountid", "=", sAccountId).and("sentitykey", "=", sEntityKey).and("sbillid", "in", sBillIds);
        if (sEntryKey != null) {
            filter.and("sentrykey", "=", sEntryKey);
        }
        // Passing no entry key makes read scan the table of every entry of the target entity.
        return toRes(read(tEntityKey, null, and(filter, "sid", sEntryIds)));
    }

    /** 目标单实体一个分录（为空时全部分录）的关联表中满足过滤的分录关联关系。 */
    public static List<CtBillEntryLk> read(String tEntityKey, String tEntryKey, QFilter filter) {
        // Without a link set the result is an empty list. Items without a table name are skipped,
        // and a non-null tEntryKey keeps only the item for that entry. Rows from several tables
        // are appended in item order.
        List<CtBillEntryLk> lks = new ArrayList<>();
        CtLinkSetElement linkSet = CtConvertMetaServiceHelper.loadCtLinkSet(tEntityKey);
        if (linkSet == null) {
            return lks;
        }
        for (CtLinkSetItemElement item : linkSet.getItems()) {
            if (item.getCtTableName() == null || tEntryKey != null && !tEntryKey.equals(item.getCtLinkEntityKey())) {
                continue;
            }
            DynamicObjectType type = trackerTypes(tEntityKey, item.getCtTableName()).getEntryTrackerType();
            // Primary keys are queried first, and the full rows are then loaded by those keys.
            Object[] ids = BusinessDataReader.queryPks(type, filter.toArray(), null, -1);
            DynamicObject[] rows = BusinessDataServiceHelper.load(ids, type);
            List<CtBillEntryLk> found = CtRowMapper.toBeans(rows, CtBillEntryLk.class);
            // toBeans keeps row order, so index i pairs each bean with its row. The source tenant
            // is set by hand because the column stenantid does not share the name of the property
            // sTenantCode.
            for (int i = 0; i < rows.length; i++) {
                found.get(i).setsTenantCode(rows[i].getString("stenantid"));
            }
            lks.addAll(found);
        }
        return lks;
    }

    /** 目标单实体一个分录的关联表的行类型；该分录未配置关联表时为空。 */
    public static CtLkTrackerTypes entryTrackerTypes(String tEntityKey, String tEntryKey) {
        CtLinkSetElement linkSet = CtConvertMetaServiceHelper.loadCtLinkSet(tEntityKey);
        // tEntryKey must not be null. A missing link set, or an entry with no configured table,
        // gives null.
        for (CtLinkSetItemElement item : linkSet == null ? new ArrayList<CtLinkSetItemElement>() : linkSet.getItems()) {
            if (tEntryKey.equals(item.getCtLinkEntityKey()) && item.getCtTableName() != null) {
                return trackerTypes(tEntityKey, item.getCtTableName());
            }
        }
        return null;
    }

    private static CtLkTrackerTypes trackerTypes(String tEntityKey, String table) {
        return CtLkTrackerTypes.buildLkTrackerTypes((BillEntityType) EntityMetadataCache.getDataEntityType(tEntityKey), table);
    }

    private static QFilter and(QFilter filter, String field, Collection<Long> ids) {
        // Null or empty ids leave the filter unchanged instead of adding an empty in-condition.
        return ids == null || ids.isEmpty() ? filter : filter.and(field, "in", ids);
    }

    /**
     * The target end gets the current request's tenant and account; every other value is copied
     * from the stored link.
     */
    private static List<CtBillEntryLkRes> toRes(List<CtBillEntryLk> lks) {
        List<CtBillEntryLkRes> list = new ArrayList<>(lks.size());
        for (CtBillEntryLk lk : lks) {
            CtBillEntryLkRes res = new CtBillEntryLkRes();
            res.setsTenantCode(lk.getsTenantCode());
            res.setsAccountId(lk.getsAccountId());
            res.setsEntityKey(lk.getsEntityKey());
            res.setsEntryKey(lk.getsEntryKey());
            res.setsBillId(lk.getsBillId());
            res.setsId(lk.getsId());
            res.settTenantCode(RequestContext.get().getTenantId());
            res.settAccountId(RequestContext.get().getAccountId());
            res.settEntityKey(lk.gettEntityKey());
            res.settEntryKey(lk.gettEntryKey());
            res.settBillId(lk.gettBillId());
            res.settId(lk.gettId());
            list.add(res);
        }
        return list;
    }
}
