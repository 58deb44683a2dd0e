/*
 * Drives CtSaveServiceHelper.ctSave as tenantb with sync requests from tenanta's ct_srcbill to
 * ct_tgtbill, built by bill and request. The class setup registers rule R19, version 1901, through
 * the syncRule API. Most tests pair one bad bill with a good one. The bad bill must appear in the
 * reporter's fail ids under its source bill id, while the good one still saves and appears in
 * tBillNoMap. Other checks cover compressed data, a source lock, a missing rule that fails the
 * whole request, and which MQ messages the consumer acknowledges. saveRule, bill and request are
 * public so other code can reuse them.
 */
package kd.bos.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.entity.ctbotp.CtDataBaseDataValue;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.entity.ctbotp.CtDataRefBillValue;
import kd.bos.entity.ctbotp.runtime.CtSaveArgs;
import kd.bos.entity.ctbotp.runtime.CtSaveOperationResult;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.host.ApiRouter;
import kd.bos.host.HostGateway;
import kd.bos.host.HostSetup;
import kd.bos.mutex.DataMutex;
import kd.bos.service.ctbotp.mq.CtSaveBillConsumer;
import kd.bos.service.ctbotp.utils.JsonGzipUtil;

public class CtSaveServiceHelperTest {

    /**
     * Shared counter for bill and sync-log ids. Each call takes the next value above 7,000,000, so
     * ids never repeat within a run.
     */
    private static final AtomicLong IDS = new AtomicLong(7_000_000);

    @BeforeClass
    public static void startHost() {
        HostGateway.start(0);
        // The extra text is spliced in right after currentVerId, so it must start with a comma.
        saveRule("tenantb", "2001", "R19", 1901, ",\"mirrorSync\":true,\"multiEntityMap\":true");
    }

    /**
     * Wraps the rule JSON as ctRuleTreeNodeJson and posts it to syncRule as the given tenant. The
     * test fails, printing the answer, unless errorCode is "0".
     */
    public static void saveRule(String tenant, String account, String id, long verId, String extra) {
        String rule = "{\"id\":\"" + id + "\",\"rule\":{\"sourceTenant\":\"tenanta\",\"sourceDataCenter\":\"1001\","
            + "\"sourceEntityNumber\":\"ct_srcbill\",\"targetTenant\":\"tenantb\",\"targetDataCenter\":\"2001\","
            + "\"targetEntityNumber\":\"ct_tgtbill\",\"currentVerId\":" + verId + extra + ",\"ctOptionPolicy\":{\"targetBillOp\":\"save\"}}}";
        String answer = HostSetup.runAs(tenant, account,
            () -> ApiRouter.invoke("/kapi/v2/bos/ctbotp/syncRule", null, "{\"ctRuleTreeNodeJson\":" + rule + "}"));
        assertTrue(answer, answer.contains("\"errorCode\":\"0\""));
    }

    private static <T> T asB(Supplier<T> work) {
        return HostSetup.runAs("tenantb", "2001", work);
    }

    private static CtDataEntityField field(String name, String value) {
        CtDataEntityField field = new CtDataEntityField();
        field.setName(name);
        field.setValue(CtDataEntityFieldValue.CreateSimpleValue(value));
        return field;
    }

    /**
     * Gives the base data only by number, with no id, so the target side has to resolve it by
     * number.
     */
    private static CtDataEntityField baseData(String name, String number) {
        CtDataBaseDataValue value = new CtDataBaseDataValue();
        value.setNumber(number);
        CtDataEntityFieldValue fieldValue = new CtDataEntityFieldValue();
        fieldValue.setBaseDataValue(value);
        CtDataEntityField field = new CtDataEntityField();
        field.setName(name);
        field.setValue(fieldValue);
        return field;
    }

    /** A source bill converted to a target bill: header, org, customer by number, two entry rows. */
    public static CtDataEntity bill(long sBillId, String billNo, CtDataEntityField... extra) {
        CtDataEntity bill = new CtDataEntity();
        bill.setId(IDS.incrementAndGet());
        bill.getFields().addAll(Arrays.asList(field("billno", billNo), baseData("org", "orgb"), baseData("customer", "C001"),
            field("bizdate", "2026-12-01"), field("amount", "30")));
        bill.getFields().addAll(Arrays.asList(extra));
        CtDataEntity link = new CtDataEntity();
        link.getFields().addAll(Arrays.asList(field("sBillId", String.valueOf(sBillId)), field("sTenantCode", "tenanta"),
            field("sAccountId", "1001"), field("sEntityKey", "ct_srcbill"), field("sTableId", "1")));
        bill.addChildEntitys("billhead_lk", "", link);
        for (String material : new String[] {"M001", "M002"}) {
            CtDataEntity row = new CtDataEntity();
            row.getFields().addAll(Arrays.asList(baseData("material", material), field("qty", "2")));
            CtDataEntity rowLink = new CtDataEntity();
            rowLink.getFields().addAll(Arrays.asList(field("eId", sBillId + material.substring(3)), field("eKey", "entryentity"),
                field("tb", "1"), field("lTb", "2")));
            row.addChildEntitys("entryentity_ctlk", "", rowLink);
            CtDataEntity rowTracker = new CtDataEntity();
            // The tracker reuses the header link's field objects and then adds the row-level
            // source and target keys.
            rowTracker.getFields().addAll(link.getFields());
            rowTracker.getFields().addAll(Arrays.asList(field("sLkEntityKey", "entryentity"), field("sLkTableId", "2"),
                field("sId", sBillId + material.substring(3)), field("tEntityKey", "ct_tgtbill"), field("tLkEntityKey", "entryentity")));
            row.addChildEntitys("entryentity_lk", "", rowTracker);
            bill.addChildEntitys("entryentity", "", row);
        }
        return bill;
    }

    /**
     * One request carrying all the bills, with sync type "1", target op save, and checkPushAgain
     * set. The data list is a new ArrayList, so tests can replace or null it. Each bill gets one
     * source SyncLog with a fresh id, unique key "U" + id, and status "F". Its source bill id is
     * read from getSrcBillId.
     */
    public static CtSaveArgs request(String ruleId, long verId, CtDataEntity... bills) {
        CtSaveArgs args = new CtSaveArgs();
        args.setSyncType("1");
        args.setRuleId(ruleId);
        args.setRuleVerId(verId);
        args.setsTenantCode("tenanta");
        args.setsAccountId("1001");
        args.setsEntityKey("ct_srcbill");
        args.settTenantCode("tenantb");
        args.settAccountId("2001");
        args.settEntityKey("ct_tgtbill");
        args.setTargetBillOp("save");
        args.setCheckPushAgain(true);
        args.setData(new ArrayList<>(Arrays.asList(bills)));
        List<SyncLog> logs = new ArrayList<>();
        for (CtDataEntity bill : bills) {
            SyncLog log = new SyncLog();
            log.setId(IDS.incrementAndGet());
            log.setUniqueKey("U" + log.getId());
            log.setStenantCode("tenanta");
            log.setsAccountId("1001");
            log.setsEntityKey("ct_srcbill");
            log.setSbillId(bill.getSrcBillId());
            log.setTtenantCode("tenantb");
            log.settAccountId("2001");
            log.settEntityKey("ct_tgtbill");
            log.setSyncType("1");
            log.setStatus("F");
            logs.add(log);
        }
        args.setsSyncLogs(logs);
        return args;
    }

    /**
     * Looks up the tenantb sync log by the unique key of the index-th source log and returns its
     * status.
     */
    private static String logStatus(CtSaveArgs args, int index) {
        String key = args.getsSyncLogs().get(index).getUniqueKey();
        return asB(() -> CtSyncLogServiceHelper.getTSyncLogsByUniqueKeys(Collections.singletonList(key)).get(0).getStatus());
    }

    @Test
    public void reportsUnmatchedRefBillAndSavesCompressedData() throws Exception {
        // Refers to a ct_tgtbill numbered NO-SUCH-BILL, which no saved bill has.
        CtDataRefBillValue missing = new CtDataRefBillValue("ct_tgtbill", null, "1", null, "NO-SUCH-BILL");
        CtDataEntityFieldValue refValue = new CtDataEntityFieldValue();
        refValue.setRefBillValue(missing);
        CtDataEntityField ref = new CtDataEntityField();
        ref.setName("refbill");
        ref.setValue(refValue);
        CtSaveArgs args = request("R19", 1901, bill(51, "T-51", ref), bill(52, "T-52"));
        // The bills travel only as the compressed string, so ctSave must unpack them.
        args.setDataCompressStr(JsonGzipUtil.compressToString(args.getData()));
        args.setData(null);
        CtSaveOperationResult result = asB(() -> CtSaveServiceHelper.ctSave(args));

        // Only bill 51 fails, and its message names the missing number. T-52 is the one saved
        // bill, and the log for bill 51 stays "F".
        assertTrue(result.getReporter().getFailIds().get(51L).contains("NO-SUCH-BILL"));
        assertEquals(1, result.gettBillNoMap().size());
        assertEquals("T-52", result.gettBillNoMap().values().iterator().next());
        assertEquals("F", logStatus(args, 0));
    }

    @Test
    public void subEntryFieldTheTargetLacksFailsOnlyItsBill() {
        CtDataEntity bad = bill(71, "T-71");
        CtDataEntity sub = new CtDataEntity();
        sub.getFields().add(field("nosuchfield", "1"));
        // Puts a subentryentity row with a field the target lacks under the first entry row of
        // bill 71.
        bad.getChildEntity("entryentity").get(0).addChildEntitys("subentryentity", "", sub);
        CtSaveOperationResult result = asB(() -> CtSaveServiceHelper.ctSave(request("R19", 1901, bad, bill(72, "T-72"))));
        assertTrue(result.getReporter().getFailIds().get(71L).contains("nosuchfield"));
        assertEquals("[T-72]", result.gettBillNoMap().values().toString());
    }

    @Test
    public void consumerAcknowledgesOnlyMessagesItIsDoneWith() {
        // Collects every message id passed to the acknowledge callback.
        List<String> acked = new ArrayList<>();
        CtSaveArgs broken = request("R19", 1901, bill(73, "T-73"));
        broken.settEntityKey("no_such_form");
        asB(() -> {
            new CtSaveBillConsumer().onMessage(null, "empty", false, acked::add);
            // A null message is acknowledged. A request aimed at a form that does not exist is
            // not.
            new CtSaveBillConsumer().onMessage(broken, "broken", false, acked::add);
            return null;
        });
        assertEquals(Collections.singletonList("empty"), acked);
    }

    @Test
    public void refusesBillsWhoseSourceIsLockedAndMissingRules() {
        Map<String, Object> lock = new HashMap<>();
        // The lock key joins the source tenant, account, entity and bill id: "tenanta" + "1001" +
        // "ct_srcbill" + "61". Holding it during ctSave must fail bill 61 with a message
        // containing "互斥" (mutex), while T-62 still saves.
        lock.put("dataObjId", "tenanta1001ct_srcbill61");
        lock.put("groupId", "ctbotp_save_targetbill");
        lock.put("entityKey", "ct_tgtbill");
        lock.put("isStrict", true);
        asB(() -> DataMutex.create().batchrequire(Collections.singletonList(lock)));
        CtSaveOperationResult locked = asB(() -> CtSaveServiceHelper.ctSave(request("R19", 1901, bill(61, "T-61"), bill(62, "T-62"))));
        // Released straight after the call, before the assertions.
        asB(() -> DataMutex.create().batchRelease(Collections.singletonList(lock)));
        assertTrue(locked.getReporter().getFailIds().get(61L).contains("互斥"));
        assertEquals("[T-62]", locked.gettBillNoMap().values().toString());

        // NO_RULE was never registered, so the whole request fails. The message must name the rule
        // id, and the sync log stays "F".
        CtSaveArgs noRule = request("NO_RULE", 1, bill(63, "T-63"));
        CtSaveOperationResult failed = asB(() -> CtSaveServiceHelper.ctSave(noRule));
        assertTrue(failed.isException());
        assertTrue(failed.getMessage().contains("NO_RULE"));
        assertEquals("F", logStatus(noRule, 0));
    }
}
