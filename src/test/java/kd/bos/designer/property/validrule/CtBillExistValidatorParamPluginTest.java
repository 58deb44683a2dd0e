/*
 * Round-trips the designer plugin for the cross-tenant bill-exist check. Opening with null shows
 * both flags off, and confirm turns the lowercase model fields into the capitalised keys the
 * validator reads. Reopening with that stored map restores the flags. The test then checks that
 * CtBillExistValidation's map names the validator class and carries both flags.
 */
package kd.bos.designer.property.validrule;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import kd.bos.metadata.entity.validation.CtBillExistValidation;

public class CtBillExistValidatorParamPluginTest {

    @Test
    public void designerRoundTripAndValidatorMap() {
        CtBillExistValidatorParamPlugin plugin = new CtBillExistValidatorParamPlugin();
        plugin.open(null);
        assertEquals(false, plugin.getModel().getValue("checkctsbill"));
        plugin.getModel().setValue("checkctsbill", true);
        Map<String, Object> stored = plugin.confirm(new StringBuilder());
        assertEquals(true, stored.get("CheckCtSBill"));
        // A flag that was never touched is stored as false rather than left out.
        assertEquals(false, stored.get("CheckCtTBill"));

        plugin.open(stored);
        assertEquals(true, plugin.getModel().getValue("checkctsbill"));
        assertEquals(false, plugin.getModel().getValue("checkcttbill"));

        CtBillExistValidation validation = new CtBillExistValidation();
        validation.setCheckCtSBill(true);
        Map<String, Object> map = validation.createValidate();
        assertEquals("kd.bos.service.operation.validate.CtBillExistValidator", map.get("class"));
        assertEquals(true, map.get("CheckCtSBill"));
        assertEquals(false, map.get("CheckCtTBill"));
    }
}
