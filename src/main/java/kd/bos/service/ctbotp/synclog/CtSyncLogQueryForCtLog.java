/*
 * Builds ORM filters for reading sync logs for the log query. queryCtLog adds a filter for each
 * non-blank argument: time window, bill id, bill number and entity key. It returns logs newest
 * first, up to the requested count. queryBillStatus filters by bill ids, or by bill numbers when
 * no ids are given, together with the entity key. It returns at most 1000 logs.
 */
package kd.bos.service.ctbotp.synclog;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ctlog.dto.CtBillStatusQueryArgs;
import kd.bos.ctlog.dto.CtLogQueryArgs;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.CtSyncLogServiceHelper;
import kd.bos.util.CollectionUtils;

public class CtSyncLogQueryForCtLog {
    private static final String KEY_SENTITYKEY = "sentitykey";
    private static final String KEY_SBILLID = "sbillid";
    private static final String KEY_SBILLNO = "sbillno";
    private static final String KEY_CREATETIME = "createtime";

    private static Log log = LogFactory.getLog(CtSyncLogQueryForCtLog.class);

    public static List<SyncLog> queryCtLog(CtLogQueryArgs ctLogQueryArgs) {
        List<QFilter> qFilters = new ArrayList<>(8);
        if (StringUtils.isNotBlank(ctLogQueryArgs.getQueryStartTime())) {
            // Both bounds are strict, so a log created exactly at the start or end time is
            // excluded. With no argument set, the filter array is empty.
            qFilters.add(new QFilter(KEY_CREATETIME, ">", ctLogQueryArgs.getQueryStartTime()));
        }
        if (StringUtils.isNotBlank(ctLogQueryArgs.getQueryEndTime())) {
            qFilters.add(new QFilter(KEY_CREATETIME, "<", ctLogQueryArgs.getQueryEndTime()));
        }
        if (StringUtils.isNotBlank(ctLogQueryArgs.getBillId())) {
            // The bill id string is parsed to a long, so a non-numeric value throws
            // NumberFormatException before any query runs.
            qFilters.add(new QFilter(KEY_SBILLID, "=", Long.parseLong(ctLogQueryArgs.getBillId())));
        }
        if (StringUtils.isNotBlank(ctLogQueryArgs.getBillNo())) {
            qFilters.add(new QFilter(KEY_SBILLNO, "=", ctLogQueryArgs.getBillNo()));
        }
        if (StringUtils.isNotBlank(ctLogQueryArgs.getBillNumber())) {
            // The value from getBillNumber is compared with the entity key column, not with the
            // bill number column.
            qFilters.add(new QFilter(KEY_SENTITYKEY, "=", ctLogQueryArgs.getBillNumber()));
        }
        List<SyncLog> syncLogs = CtSyncLogServiceHelper.getSyncLogsByQFilters(qFilters.toArray(new QFilter[0]),
                KEY_CREATETIME + " desc", ctLogQueryArgs.getQueryNum());
        return syncLogs;
    }

    public static List<SyncLog> queryBillStatus(CtBillStatusQueryArgs ctBillStatusQueryArgs) {
        List<QFilter> qFilters = new ArrayList<>(8);
        // Bill ids take precedence. Bill numbers are used only when no bill ids are given.
        if (CollectionUtils.isNotEmpty(ctBillStatusQueryArgs.getBillIds())) {
            qFilters.add(new QFilter(KEY_SBILLID, "in", ctBillStatusQueryArgs.getBillIds()));
        } else {
            qFilters.add(new QFilter(KEY_SBILLNO, "in", ctBillStatusQueryArgs.getBillNos()));
        }
        qFilters.add(new QFilter(KEY_SENTITYKEY, "=", ctBillStatusQueryArgs.getBillNumber()));
        // Unlike queryCtLog, no ordering is requested, and the limit is fixed at 1000.
        List<SyncLog> syncLogs = CtSyncLogServiceHelper.getSyncLogsByQFilters(qFilters.toArray(new QFilter[0]), 1000);
        return syncLogs;
    }
}
