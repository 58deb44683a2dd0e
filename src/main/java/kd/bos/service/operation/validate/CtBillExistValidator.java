/*
 * The runtime validator of a CtBillExistValidation: with "CheckCtSBill" it fails the bills that
 * have a source bill in another tenant, with "CheckCtTBill" those that have a target bill in
 * another tenant; one error per bill.
 */
package kd.bos.service.operation.validate;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;

public class CtBillExistValidator extends AbstractValidator {

    /**
     * The resource app under which both error texts are loaded.
     */
    private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";

    @Override
    public void validate() {
        // Only a Boolean TRUE turns a check on; a missing key, null or the string "true" leaves it
        // off.
        boolean checkSBill = Boolean.TRUE.equals(getValidation().get("CheckCtSBill"));
        boolean checkTBill = Boolean.TRUE.equals(getValidation().get("CheckCtTBill"));
        // Returning early skips both link lookups when there is nothing to check.
        if ((!checkSBill && !checkTBill) || getDataEntities().length == 0) {
            return;
        }
        String tenantCode = RequestContext.get().getTenantCode();
        String accountId = RequestContext.get().getAccountId();
        // The cast requires every bill's primary key to be a Long; the same Long values key the
        // two lookup maps read below.
        List<Long> pkIds = Stream.of(getDataEntities()).map(d -> (Long) d.getPkValue()).collect(Collectors.toList());
        // Each lookup runs once for the whole batch, for the current tenant and account. A check
        // that is off gets an empty map, so every get on it below returns null.
        Map<Long, Boolean> hasSBill = checkSBill
            ? CtBillLkServiceHelper.hasCtBillLksUp(tenantCode, accountId, getEntityKey(), pkIds) : Collections.emptyMap();
        Map<Long, Boolean> hasTBill = checkTBill
            ? CtBillLkServiceHelper.hasCtBillLksDown(tenantCode, accountId, getEntityKey(), pkIds) : Collections.emptyMap();
        MainEntityType type = EntityMetadataCache.getDataEntityType(getEntityKey());
        // Forms that are not bill entities have no bill-number field, so their messages show the
        // primary key instead.
        String billNoKey = type instanceof BillEntityType ? ((BillEntityType) type).getBillNo() : null;
        for (DynamicObject bill : getDataEntities()) {
            String billNo = billNoKey == null ? String.valueOf(bill.getPkValue()) : bill.getString(billNoKey);
            String format = null;
            // A bill with both a cross-tenant source and a cross-tenant target gets only the
            // source-bill message, so each bill gets at most one error.
            if (Boolean.TRUE.equals(hasSBill.get(bill.getPkValue()))) {
                format = ResManager.loadKDString("%1$s：存在跨租户源单，不允许%2$s。", "CtBillExistValidator_0", BOS_MSERVICE_CTBOTP);
            } else if (Boolean.TRUE.equals(hasTBill.get(bill.getPkValue()))) {
                format = ResManager.loadKDString("%1$s：存在跨租户下游单，不允许%2$s。", "CtBillExistValidator_1", BOS_MSERVICE_CTBOTP);
            }
            if (format != null) {
                // The bill number fills %1$s and the running operation's name fills %2$s.
                addErrorMessage(bill, String.format(format, billNo, getOperationName()));
            }
        }
    }
}
