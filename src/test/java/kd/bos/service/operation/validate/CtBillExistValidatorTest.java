/*
 * Checks that deleting a ct_tgtbill that has a cross-tenant source link is refused only while its
 * delete validation has the source-bill flag ticked. The test saves a bill in tenantb linked from
 * tenanta's ct_srcbill 1. It ticks the flag through the designer parameter plugin and saves the
 * changed delete operation. Delete must then fail and leave the bill in place. After the shipped
 * operation is restored, the same delete must succeed.
 */
package kd.bos.service.operation.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;

import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.designer.property.validrule.CtBillExistValidatorParamPlugin;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.HostGateway;
import kd.bos.host.HostSetup;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CtBillExistValidatorTest {

    private static final String T = "ct_tgtbill";

    private static <X> X asB(Supplier<X> work) {
        return HostSetup.runAs("tenantb", "2001", work);
    }

    /**
     * Runs the delete operation as tenantb on one primary key, with null options.
     */
    private static OperationResult delete(Object pk) {
        return asB(() -> OperationServiceHelper.executeOperate("delete", T, new Object[] {pk}, null));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void deleteOfAPushedBillFailsOnlyWhenTheSourceFlagIsTicked() {
        HostGateway.start(0);
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType(T));
        // The id is set before saving so the link below can reference the bill's key.
        bill.set("id", DB.genGlobalLongId());
        bill.set("billno", "V-1");
        // Link from tenanta/1001 ct_srcbill bill 1 to this tenantb bill.
        CtBillLk up = new CtBillLk();
        up.setsTenantCode("tenanta");
        up.setsAccountId("1001");
        up.setsEntityKey("ct_srcbill");
        up.setSBillId(1L);
        up.settTenantCode("tenantb");
        up.settAccountId("2001");
        up.settEntityKey(T);
        up.setTBillId((Long) bill.getPkValue());
        asB(() -> {
            SaveServiceHelper.save(new DynamicObject[] {bill});
            CtBillLinkService.addCtBillLks(Collections.singletonList(up));
            return null;
        });

        // In the designer the user ticks the source-bill flag of the delete operation's validation.
        Map<String, Object> shipped = EntityMetadataCache.getDataEntityOperate(T, "delete");
        // The first validation of the shipped delete operation is the one whose properties the
        // plugin edits.
        Map<String, Object> stored = ((List<Map<String, Object>>) shipped.get("validations")).get(0);
        CtBillExistValidatorParamPlugin plugin = new CtBillExistValidatorParamPlugin();
        plugin.open((Map<String, Object>) stored.get("properties"));
        plugin.getModel().setValue("checkctsbill", true);
        // The maps are copied so shipped stays unchanged for the restore. The copies are shallow,
        // but the validations list is replaced, not mutated.
        Map<String, Object> ticked = new HashMap<>(stored);
        ticked.put("properties", plugin.confirm(new StringBuilder()));
        Map<String, Object> operate = new HashMap<>(shipped);
        operate.put("validations", Collections.singletonList(ticked));
        EntityMetadataCache.saveDataEntityOperate(T, operate);
        try {
            OperationResult failed = delete(bill.getPkValue());
            assertFalse(failed.isSuccess());
            assertEquals(1, failed.getAllErrorOrValidateInfo().size());
            // Exactly one error. It means "V-1: a cross-tenant source bill exists; deletion is not
            // allowed."
            assertEquals("V-1：存在跨租户源单，不允许删除。", failed.getAllErrorOrValidateInfo().get(0).getMessage());
            assertNotNull(asB(() -> BusinessDataServiceHelper.loadSingle(bill.getPkValue(), T)));
        } finally {
            // Restored in finally, so a failed assertion does not leave the flag ticked for later
            // code.
            EntityMetadataCache.saveDataEntityOperate(T, shipped);
        }
        // With the shipped flag off, the still-linked bill deletes and can no longer be loaded.
        assertTrue(delete(bill.getPkValue()).getSuccessPkIds().contains(bill.getPkValue()));
        assertNull(asB(() -> BusinessDataServiceHelper.loadSingle(bill.getPkValue(), T)));
    }
}
