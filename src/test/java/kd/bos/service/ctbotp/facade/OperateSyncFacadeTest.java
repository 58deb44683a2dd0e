/*
 * Checks what operations on target bills in tenantb do with the cross-tenant link rows carried in
 * their operate option. bill builds a two-row bill with ids set in advance, ctOption turns bills
 * into the link data of a save from tenanta's source bill 1, and save runs the save with that
 * option in tenantb. rows counts a bill's tracker, unique and entry link rows as "tc/unique/lk",
 * so after a plain save a bill reads "1/1/2". The tests compare those counts before and after
 * save, delete, audit and the other operations.
 */
package kd.bos.service.ctbotp.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.ctbotp.sync.CtSyncRouteService;
import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.link.CtBillEntryLk;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtBillTcLk;
import kd.bos.entity.ctbotp.sync.SyncRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.HostGateway;
import kd.bos.host.HostSetup;
import kd.bos.service.operation.Invalid;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Operations on target bills in tenantb that a push from tenanta (ct_srcbill 1) saved there; the
 * facade runs as the gateway's start registers it.
 */
public class OperateSyncFacadeTest {

    private static final String T = "ct_tgtbill";
    private static final String E = "entryentity";

    @BeforeClass
    public static void start() {
        HostGateway.start(0);
        asB(() -> {
            // Registers sync routes from tenanta's ct_srcbill to both target forms the tests save,
            // ct_tgtbill and ct_nolkbill.
            CtSyncRouteService.addSyncRoutes(java.util.Arrays.asList(route(T), route("ct_nolkbill")));
            return null;
        });
    }

    private static <X> X asB(Supplier<X> work) {
        return HostSetup.runAs("tenantb", "2001", work);
    }

    private static SyncRoute route(String tEntity) {
        SyncRoute r = new SyncRoute();
        r.setStenantCode("tenanta");
        r.setsAccountId("1001");
        r.setsEntityKey("ct_srcbill");
        r.setTtenantCode("tenantb");
        r.settAccountId("2001");
        r.settEntityKey(tEntity);
        return r;
    }

    /** A bill with two entry rows, its ids given before the save as the target-side save gives them. */
    private static DynamicObject bill(String entity, String no) {
        DynamicObject b = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        // The bill and each entry row get global ids before saving, so ctOption can refer to them
        // in link rows built before the save.
        b.set("id", DB.genGlobalLongId());
        b.set("billno", no);
        for (int i = 0; i < 2; i++) {
            b.getDynamicObjectCollection(E).addNew().set("id", DB.genGlobalLongId());
        }
        return b;
    }

    /** The option of a cross-tenant save: a tc link per bill (to its first row), an entry link per row. */
    private static OperateOption ctOption(DynamicObject... bills) {
        // Every tc link and every entry link points back at source bill 1 in tenanta; the tc link
        // also carries the table ids of the bill and of its entry rows.
        List<CtBillTcLk> tcs = new ArrayList<>();
        List<CtBillEntryLk> lks = new ArrayList<>();
        for (DynamicObject b : bills) {
            String entity = b.getDynamicObjectType().getName();
            CtBillTcLk tc = new CtBillTcLk();
            tc.setsTenantCode("tenanta");
            tc.setsAccountId("1001");
            tc.setsEntityKey("ct_srcbill");
            tc.setsBillId(1L);
            tc.settEntityKey(entity);
            tc.settLkEntityKey(E);
            tc.settTableId(EntityMetadataCache.loadTableDefine(entity, entity).getTableId());
            tc.settLkTableId(EntityMetadataCache.loadTableDefine(entity, E).getTableId());
            // The bill's id read via getPkValue; the cast to Long requires the id set in bill,
            // since an unsaved bill with no id would fail here.
            tc.settBillId((Long) b.getPkValue());
            tc.settId((Long) b.getDynamicObjectCollection(E).get(0).getPkValue());
            tcs.add(tc);
            for (DynamicObject row : b.getDynamicObjectCollection(E)) {
                CtBillEntryLk lk = new CtBillEntryLk();
                lk.setsTenantCode("tenanta");
                lk.setsAccountId("1001");
                lk.setsEntityKey("ct_srcbill");
                lk.setsEntryKey(E);
                lk.setsBillId(1L);
                lk.settEntityKey(entity);
                lk.settEntryKey(E);
                lk.settBillId((Long) b.getPkValue());
                lk.settId((Long) row.getPkValue());
                lks.add(lk);
            }
        }
        OperateOption option = OperateOption.create();
        // Three option variables carry the cross-tenant data: the flag that marks the save as
        // cross-tenant, and the tc and entry links as JSON.
        option.setVariableValue("opt_ctbotp_isctbotp", "true");
        option.setVariableValue("opt_ctbotp_billlks_tc", SerializationUtils.toJsonString(tcs));
        option.setVariableValue("opt_ctbotp_entrylks_lk", SerializationUtils.toJsonString(lks));
        return option;
    }

    private static OperationResult save(DynamicObject... bills) {
        // The form name comes from the first bill, so all bills in one call must share a form.
        return asB(() -> SaveServiceHelper.saveOperate(bills[0].getDynamicObjectType().getName(), bills, ctOption(bills)));
    }

    private static long count(String table, DynamicObject bill) {
        // Counts the rows of the named table whose ftbillid equals the bill's id, on ct_tgtbill's
        // database route; a query with no rows gives 0.
        return asB(() -> DB.query(new DBRoute(T), "SELECT COUNT(*) FROM " + table + " WHERE ftbillid = ?",
            new Object[] {bill.getPkValue()}, rs -> rs.next() ? rs.getLong(1) : 0L));
    }

    /** Tracker rows, unique rows and entry link rows of the bill. */
    private static String rows(DynamicObject bill) {
        return count("t_ct_tgtbill_tc", bill) + "/" + count("t_ctbotp_unique", bill) + "/" + count("t_ct_tgtbill_lk", bill);
    }

    /** An entry link row of the bill to an entry row that is not there. */
    private static void addStaleEntryLk(DynamicObject bill) {
        asB(() -> {
            // The stale row gets a fresh random tid that matches no entry row of the bill.
            DynamicObject lk = new DynamicObject(kd.bos.ctbotp.CtEntryLkForCtlkReader.entryTrackerTypes(T, E).getEntryTrackerType());
            lk.set("tbillid", bill.getPkValue());
            lk.set("tentrykey", E);
            lk.set("tid", DB.genGlobalLongId());
            return SaveServiceHelper.save(new DynamicObject[] {lk});
        });
    }

    @Test
    public void crossTenantSaveWritesTrackerUniqueAndReplacesEntryLinkRows() {
        DynamicObject a = bill(T, "S-1");
        DynamicObject b = bill(T, "S-2");
        // The stale link row goes in before the save, which then leaves exactly two entry link
        // rows, so the save replaces a bill's entry link rows rather than adding to them.
        addStaleEntryLk(a);
        assertTrue(save(a, b).isSuccess());
        assertEquals("1/1/2", rows(a));
        assertEquals("1/1/2", rows(b));

        // ct_nolkbill has a route but the save fails with the message about entry link
        // configuration, and no bill of that form is stored.
        OperationResult noConfig = save(bill("ct_nolkbill", "N-1"));
        assertFalse(noConfig.isSuccess());
        assertTrue(noConfig.getMessage(), noConfig.getMessage().contains("跨租户关联配置分录关联关系"));
        assertEquals(0, asB(() -> BusinessDataServiceHelper.load("ct_nolkbill", "id", null)).length);
    }

    @Test
    public void operationsOnBillsWithCrossTenantSourceAreBlockedWhenAsked() {
        DynamicObject c = bill(T, "B-1");
        assertTrue(save(c).isSuccess());
        // A bill-level link with c as its target makes c a bill with a cross-tenant source.
        CtBillLk up = new CtBillLk();
        up.setsTenantCode("tenanta");
        up.setsAccountId("1001");
        up.setsEntityKey("ct_srcbill");
        up.setSBillId(1L);
        up.settTenantCode("tenantb");
        up.settAccountId("2001");
        up.settEntityKey(T);
        up.setTBillId((Long) c.getPkValue());
        asB(() -> {
            CtBillLinkService.addCtBillLks(Collections.singletonList(up));
            return null;
        });
        OperateOption check = OperateOption.create();
        // Blocking needs both the option flag and the host parameter; the finally block clears the
        // parameter so other tests run without it.
        check.setVariableValue("ischeckctbotplk", "true");
        System.setProperty("host.customparam.KEY_CTBOTP_CHECK_HASBILLLK", "true");
        try {
            OperationResult delete = asB(() -> OperationServiceHelper.executeOperate("delete", T, new Object[] {c.getPkValue()}, check));
            assertFalse(delete.isSuccess());
            // The refusal names the bill number, and the bill is still loadable afterwards.
            assertEquals("B-1：存在跨租户源单，不允许删除。", delete.getAllErrorOrValidateInfo().get(0).getMessage());
            assertNotNull(asB(() -> BusinessDataServiceHelper.loadSingle(c.getPkValue(), T)));
            OperationResult unaudit = asB(() -> OperationServiceHelper.executeOperate("unaudit", T, new Object[] {c.getPkValue()}, check));
            assertEquals("B-1：存在跨租户源单，不允许反审核。", unaudit.getAllErrorOrValidateInfo().get(0).getMessage());

            // With the option flag false the same delete succeeds although the host parameter is
            // still set.
            check.setVariableValue("ischeckctbotplk", "false");
            assertTrue(asB(() -> OperationServiceHelper.executeOperate("delete", T, new Object[] {c.getPkValue()}, check)).isSuccess());
        } finally {
            System.clearProperty("host.customparam.KEY_CTBOTP_CHECK_HASBILLLK");
        }
    }

    @Test
    public void deleteRemovesTheRowsPointingAtTheBill() {
        DynamicObject a = bill(T, "D-1");
        DynamicObject b = bill(T, "D-2");
        save(a, b);
        // Deleting bill a clears all three kinds of rows for a, while b, saved in the same call,
        // keeps its "1/1/2".
        assertTrue(asB(() -> OperationServiceHelper.executeOperate("delete", T, new Object[] {a.getPkValue()}, null)).isSuccess());
        assertEquals("0/0/0", rows(a));
        assertEquals("1/1/2", rows(b));
    }

    @Test
    public void trackerRowsOfATableWithoutEntryIdsAreCleanedUp() {
        DynamicObject a = bill(T, "K-1");
        save(a);
        // Adds a second tracker row for the bill whose entry-table id 424242 matches no table,
        // giving "2/1/2".
        asB(() -> DB.execute(new DBRoute(T), "INSERT INTO t_ct_tgtbill_tc (fid, ftbillid, ftlktableid, ftid) VALUES (?, ?, ?, ?)",
            new Object[] {DB.genGlobalLongId(), a.getPkValue(), 424242L, 1L}));
        assertEquals("2/1/2", rows(a));
        // Audit with the link option removes that extra tracker row and leaves the real rows, back
        // to "1/1/2".
        assertTrue(asB(() -> OperationServiceHelper.executeOperate("audit", T, new Object[] {a.getPkValue()}, ctOption(a))).isSuccess());
        assertEquals("1/1/2", rows(a));
    }

    @Test
    public void otherOperationsReachTheImplementationPickedForThem() {
        DynamicObject d = bill(T, "O-1");
        save(d);
        // Parameters for the cancel key, run as an invalid-type operation with KeepLink set to
        // true.
        Map<String, Object> keepLink = new HashMap<>();
        keepLink.put("key", "cancel");
        keepLink.put("type", "invalid");
        keepLink.put("parameter", Collections.singletonMap("KeepLink", "true"));
        MainEntityType type = EntityMetadataCache.getDataEntityType(T);
        // the general implementation: links in the option are not written, stale entry links go
        for (String op : new String[] {"audit", "unaudit", "invalid", "cancel", "valid"}) {
            addStaleEntryLk(d);
            // cancel goes straight to the Invalid operation with the loaded bill and those
            // parameters; the other keys go through the operation helper.
            OperationResult r = asB(() -> "cancel".equals(op)
                ? new Invalid().execute(op, type, BusinessDataServiceHelper.load(new Object[] {d.getPkValue()}, type), ctOption(d), keepLink)
                : OperationServiceHelper.executeOperate(op, T, new Object[] {d.getPkValue()}, ctOption(d)));
            assertTrue(op, r.isSuccess());
            // Each pass adds a stale entry link row, yet ends at "1/1/2", so the stale row is gone
            // and no tracker row is added from the option.
            assertEquals(op, "1/1/2", rows(d));
        }
        // submit gets the save implementation, which writes the links of the option
        asB(() -> OperationServiceHelper.executeOperate("submit", T, new Object[] {d.getPkValue()}, ctOption(d)));
        // The tracker count rises from 1 to 2 while the unique and entry link counts stay at 1 and
        // 2.
        assertEquals("2/1/2", rows(d));
    }
}
