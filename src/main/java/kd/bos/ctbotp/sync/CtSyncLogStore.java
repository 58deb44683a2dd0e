/*
 * Base store for one sync log form, whose form id a subclass fixes through the constructor. New
 * logs are saved through CtRowMapper.save, and the generated ids are written back by position. An
 * update loads each stored row by primary key and copies over only the fields the given row has
 * set, either in a new transaction or in the caller's. Queries map rows to SyncLog.
 */
package kd.bos.ctbotp.sync;

import java.util.List;

import kd.bos.ctbotp.CtRowMapper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 一张同步记录表的存取：新增记录、按行更新、按条件查询。
 */
public abstract class CtSyncLogStore {

    private final String formId;

    protected CtSyncLogStore(String formId) {
        this.formId = formId;
    }

    /** 新增记录；未给id的记录存入后得到id。 */
    public void addSyncLogs(List<SyncLog> syncLogs) {
        DynamicObject[] rows = CtRowMapper.save(formId, syncLogs);
        // This relies on save returning rows in the same order and count as the list, so row i
        // belongs to log i.
        for (int i = 0; i < rows.length; i++) {
            syncLogs.get(i).setId((Long) rows[i].getPkValue());
        }
    }

    /** 在新事务中更新，见 updateNoTx。 */
    public void update(List<DynamicObject> rows) {
        // requiresNew runs the updates in their own transaction, which ends with the try block,
        // apart from any transaction the caller holds.
        try (TXHandle tx = TX.requiresNew()) {
            updateNoTx(rows);
        }
    }

    /**
     * 按 id 更新已有记录：只写行中填了值（非空且不是字段默认值）的字段，其余字段保持原值。
     */
    public void updateNoTx(List<DynamicObject> rows) {
        for (DynamicObject row : rows) {
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(row.getPkValue(), formId);
            // A row whose id is no longer stored is skipped without error.
            if (stored == null) {
                continue;
            }
            for (IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
                Object value = row.get(p.getName());
                // A field set to its default value is not written, so setting a field back to its
                // default, such as 0 where 0 is the default, leaves the stored value unchanged.
                if (value != null && !value.equals(((DynamicProperty) p).getDefaultValue())) {
                    stored.set(p.getName(), value);
                }
            }
            // Each row is saved on its own, one update call per row.
            SaveServiceHelper.update(stored);
        }
    }

    public List<SyncLog> query(QFilter[] filters, String orderBy, int top) {
        return CtRowMapper.load(formId, filters, orderBy, top, SyncLog.class);
    }
}
