/*
 * Starts a rule's push: records the requested source bills and reads their bill numbers.
 */
package kd.bos.service.ctbotp.convert.actions;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 下推初始化
 */
public class CtInitializeAction extends AbstractCtConvertAction {

    public CtInitializeAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        // The primary key of each selected row goes into the shared source bill id set that later
        // steps read.
        for (ListSelectedRow row : context.getCtPushArgs().getSelectedRows()) {
            resultManager.getSbillIdSet().add(row.getPrimaryKeyValue());
        }
        BillEntityType sourceMainType = context.getSourceMainType();
        // With no ids, or a bill type that has no bill number field, there is nothing to read, and
        // the number map is left as it is.
        if (resultManager.getSbillIdSet().isEmpty() || StringUtils.isBlank(sourceMainType.getBillNo())) {
            return;
        }
        // All bills are read in one load, fetching only the id and the bill number field.
        QFilter filter = new QFilter("id", "in", resultManager.getSbillIdSet());
        for (DynamicObject bill : BusinessDataServiceHelper.load(sourceMainType.getName(), "id," + sourceMainType.getBillNo(), filter.toArray())) {
            // Each entry maps a bill id to its bill number as text.
            resultManager.getsBillNoMap().put((Long) bill.getPkValue(), bill.getString(sourceMainType.getBillNo()));
        }
    }
}
