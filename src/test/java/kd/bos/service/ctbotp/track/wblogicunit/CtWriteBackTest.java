/*
 * Checks write-back arithmetic on one entry row of ct_tgtbill whose qty starts at 10. The first
 * test applies each write-back type with 3.456 at precision 2, then Add with an Integer target
 * type at precision 0. The second test runs the full logic chain from a CtWriteBackContext over
 * one rule. One run updates the written-back qty, base qty, a business field and a close flag. A
 * second run pushes the qty past its maximum, must throw, and leaves the flag set.
 */
package kd.bos.service.ctbotp.track.wblogicunit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.runtime.CtWriteBackType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.service.ctbotp.track.CtWriteBackContext;
import kd.bos.service.ctbotp.track.bizentity.CtWRule;
import kd.bos.service.ctbotp.track.getvaluemode.CtFieldValueTypeConvert;

public class CtWriteBackTest {

    /**
     * Builds a fresh entryentity row holding only qty and sets it as the model's row context. Each
     * case calls this again, so write-backs never pile up on one row.
     */
    private static RowDataModel row(String qty) {
        MainEntityType type = EntityMetadataCache.getDataEntityType("ct_tgtbill");
        DynamicObject entry = new DynamicObject(type.getAllEntities().get("entryentity"));
        entry.set("qty", new BigDecimal(qty));
        RowDataModel model = new RowDataModel("entryentity", type);
        model.setRowContext(entry);
        return model;
    }

    @Test
    public void addLessenCoverAtPrecision() {
        // Add gives 10 + 3.456 = 13.456, which rounds to 13.46; Lessen gives 10 - 3.456 = 6.544,
        // which rounds to 6.54; Cover replaces the value, so 3.456 rounds to 3.46.
        // BigDecimal.equals also compares scale, so the results must come back with exactly two
        // places.
        String[][] cases = {{"Add", "13.46"}, {"Lessen", "6.54"}, {"Cover", "3.46"}};
        for (String[] c : cases) {
            RowDataModel model = row("10");
            ICtWriteBack.create(CtWriteBackType.valueOf(c[0])).doWriteBack(model, "qty", new BigDecimal("3.456"), null, 2);
            assertEquals(c[0], new BigDecimal(c[1]), model.getValue("qty"));
        }
        RowDataModel model = row("10");
        ICtWriteBack add = ICtWriteBack.create(CtWriteBackType.Add);
        // With an Integer field type and a converter, 13.456 at precision 0 must come back as the
        // Integer 13. A BigDecimal 13 would not equal the boxed int.
        add.setFieldValueType(Integer.class);
        add.setFieldValueTypeConvert(new CtFieldValueTypeConvert());
        add.doWriteBack(model, "qty", new BigDecimal("3.456"), null, 0);
        assertEquals(13, model.getValue("qty"));
    }

    @Test
    public void chainCommitsConvertsAppliesChecksAndCloses() {
        RowDataModel model = row("10");
        model.setValue("wbqty", new BigDecimal("6"));
        // Trace of the rule: wbqty 6 + 4 = 10.00. The base qty is expected to be 10.00 × 2.5 =
        // 25.00. Reaching the max field qty (10) is expected to set closed.
        CtWRule rule = new CtWRule();
        rule.setWriteBackType(CtWriteBackType.Add);
        rule.setField("wbqty");
        rule.setQty(new BigDecimal("4"));
        rule.setBaseQtyField("basewbqty");
        rule.setUnitRate(new BigDecimal("2.5"));
        rule.setBizField("note");
        rule.setBizValue("written back");
        rule.setMaxField("qty");
        rule.setCloseField("closed");
        for (ICtWriteBackLogic logic : ICtWriteBackLogic.create(new CtWriteBackContext(2))) {
            logic.doWriteBack(model, Collections.singletonList(rule));
        }
        assertEquals(new BigDecimal("10.00"), model.getValue("wbqty"));
        assertEquals(new BigDecimal("25.00"), model.getValue("basewbqty"));
        assertEquals("written back", model.getValue("note"));
        assertEquals(true, model.getValue("closed"));

        // The second run adds 0.01 to wbqty 10.00, giving 10.01, which exceeds qty 10, so some
        // logic must throw KDBizException. fail() raises an AssertionError, which the catch does
        // not take, so the test fails if nothing throws.
        rule.setQty(new BigDecimal("0.01"));
        try {
            for (ICtWriteBackLogic logic : ICtWriteBackLogic.create(new CtWriteBackContext(2))) {
                logic.doWriteBack(model, Collections.singletonList(rule));
            }
            fail();
        } catch (KDBizException e) {
            assertEquals(true, model.getValue("closed"));
        }
    }
}
