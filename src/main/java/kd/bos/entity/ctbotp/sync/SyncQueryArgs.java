/*
 * Collects the conditions of a sync-record query through chained calls, each add method appending
 * one QFilter on a fixed field, equality for codes and keys and "in" for source bill ids. The sync
 * direction is kept apart and joined only when toQFilters builds the array. Because of that,
 * setSyncType may be called before or after the add methods, and toQFilters can be called any
 * number of times with the same result.
 */
package kd.bos.entity.ctbotp.sync;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 同步记录的查询条件：源端与目标端的租户、账套、实体、源单，及同步方向；逐项追加，全部满足。
 */
public class SyncQueryArgs {

    /**
     * Keeps filters in the order they were added. Repeated calls are not merged: adding a tenant
     * code twice yields two filters, and both must match.
     */
    private final List<QFilter> filters = new ArrayList<>();
    /**
     * Null means no direction filter at all. A later call replaces the earlier value.
     */
    private String syncType;

    public static SyncQueryArgs create() {
        return new SyncQueryArgs();
    }

    public SyncQueryArgs addSTenantCode(String sTenantCode) {
        return add("stenantcode", "=", sTenantCode);
    }

    public SyncQueryArgs addSAccountId(String sAccountId) {
        return add("saccountid", "=", sAccountId);
    }

    public SyncQueryArgs addSEntityKey(String sEntityKey) {
        return add("sentitykey", "=", sEntityKey);
    }

    public SyncQueryArgs addSBillIds(List<Long> sBillIds) {
        // The whole list becomes one "in" filter, so sbillid may match any of its ids.
        return add("sbillid", "in", sBillIds);
    }

    public SyncQueryArgs addTTenantCode(String tTenantCode) {
        return add("ttenantcode", "=", tTenantCode);
    }

    public SyncQueryArgs addTAccountId(String tAccountId) {
        return add("taccountid", "=", tAccountId);
    }

    public SyncQueryArgs addTEntityKey(String tEntityKey) {
        return add("tentitykey", "=", tEntityKey);
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    /** 条件对应的过滤；设了同步方向时含同步方向。 */
    public QFilter[] toQFilters() {
        // Copies the list so that adding synctype never changes the stored filters. Otherwise a
        // second call would carry the direction filter twice.
        List<QFilter> all = new ArrayList<>(filters);
        if (syncType != null) {
            all.add(new QFilter("synctype", "=", syncType));
        }
        return all.toArray(new QFilter[0]);
    }

    /**
     * Returns this so that calls chain, e.g. create().addSTenantCode(a).addTEntityKey(b).
     */
    private SyncQueryArgs add(String field, String cp, Object value) {
        filters.add(new QFilter(field, cp, value));
        return this;
    }
}
