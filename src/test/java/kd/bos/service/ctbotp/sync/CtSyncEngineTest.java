/*
 * Runs the cross-tenant sync engine from tenanta's ct_srcbill to tenantb's ct_tgtbill under four
 * rules that share one field map. The rules differ in run condition, repeat policy, grouping and
 * mirror settings. Before the tests, each rule is posted to the rule API on both tenants. Each
 * test then calls CtSyncEngine.ctSync as the source tenant and reads the target bills and sync
 * logs as tenantb. The tests cover refused bills, a push still running, grouped merging, and a
 * batched push whose source and target logs must both end in status S.
 */
package kd.bos.service.ctbotp.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.ctbotp.sync.SSyncLogService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ctbotp.runtime.CtSaveOperationResult;
import kd.bos.entity.ctbotp.runtime.CtSyncArgs;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.ctbotp.sync.SyncQueryArgs;
import kd.bos.host.ApiRouter;
import kd.bos.host.HostGateway;
import kd.bos.host.HostSetup;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtSyncLogServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CtSyncEngineTest {

    /**
     * Field map entries joined into the fieldMaps array of every rule: a constant org, a bill
     * number formula that prefixes the source number, plain copies, an amount computed as qty
     * times price, and Sum on amount and qty so grouped rows add up.
     */
    private static final String MAPS = "{\"targetFieldKey\":\"org\",\"targetFieldType\":\"kd.bos.entity.property.MainOrgProp\",\"ctFieldConvertType\":\"CONSTANT\","
        + "\"formula\":{\"expression\":\"'orgb'\"}},{\"targetFieldKey\":\"billno\",\"targetFieldType\":\"kd.bos.entity.property.TextProp\","
        + "\"ctFieldConvertType\":\"Formula\",\"formula\":{\"expression\":\"'T-' + billno\"}},{\"targetFieldKey\":\"remark\",\"targetFieldType\":\"kd.bos.entity.property.TextProp\",\"sourceFieldKey\":\"remark\"},"
        + "{\"targetFieldKey\":\"bizdate\",\"targetFieldType\":\"kd.bos.entity.property.DateProp\",\"sourceFieldKey\":\"bizdate\"},"
        + "{\"targetFieldKey\":\"customer\",\"targetFieldType\":\"kd.bos.entity.property.BasedataProp\",\"sourceFieldKey\":\"customer\"},"
        + "{\"targetFieldKey\":\"amount\",\"targetFieldType\":\"kd.bos.entity.property.DecimalProp\",\"ctFieldConvertType\":\"Formula\","
        + "\"formula\":{\"expression\":\"qty * price\"},\"sumType\":\"Sum\"},"
        + "{\"targetFieldKey\":\"material\",\"targetFieldType\":\"kd.bos.entity.property.BasedataProp\",\"sourceFieldKey\":\"material\"},"
        + "{\"targetFieldKey\":\"qty\",\"targetFieldType\":\"kd.bos.entity.property.DecimalProp\",\"sourceFieldKey\":\"qty\",\"sumType\":\"Sum\"},"
        + "{\"targetFieldKey\":\"subqty\",\"targetFieldType\":\"kd.bos.entity.property.DecimalProp\",\"sourceFieldKey\":\"subqty\"}";

    @BeforeClass
    public static void startHost() {
        HostGateway.start(0);
        // Each rule gets its own id, version id and extra JSON; R18 runs only on bills with status
        // C and pushes each bill once.
        saveRule("R18", 1801, "\"runCondition\":{\"expression\":\"billstatus = 'C'\"},\"ctOptionPolicy\":{\"pushOneTime\":true}");
        saveRule("R18G", 1802, "\"groupByPolicy\":{\"headGroupFields\":[\"customer\"],\"entryGroupFields\":[\"material\"]}");
        saveRule("R18B", 1803, "\"ctOptionPolicy\":{\"pushOneTime\":false}");
        saveRule("R18M", 1804, "\"mirrorSync\":true,\"mirrorUpdate\":true");
    }

    /**
     * Uses the default link policy item, which ties the source entryentity to the target
     * entryentity.
     */
    public static void saveRule(String id, long verId, String extra) {
        saveRule(id, verId, "{\"sourceEntityKey\":\"entryentity\",\"targetEntityKey\":\"entryentity\"}", extra);
    }

    /** Saves the rule on both tenants; link is the linkEntityPolicy item (blank: the bill header). */
    public static void saveRule(String id, long verId, String link, String extra) {
        // Builds the rule JSON by hand: source and target tenants, accounts and forms are fixed,
        // while id, version, link item and extra vary; extra is spliced in as raw members, so it
        // must be valid JSON members without a leading comma.
        String rule = "{\"id\":\"" + id + "\",\"rule\":{\"name\":{\"zh_CN\":\"" + id + "\"},\"sourceTenant\":\"tenanta\",\"sourceDataCenter\":\"1001\","
            + "\"sourceEntityNumber\":\"ct_srcbill\",\"targetTenant\":\"tenantb\",\"targetDataCenter\":\"2001\",\"targetEntityNumber\":\"ct_tgtbill\","
            + "\"currentVerId\":" + verId + ",\"linkEntityPolicy\":{\"items\":[" + link + "]},"
            + "\"fieldMaps\":[" + MAPS + "]," + extra + "}}";
        for (String[] tenant : new String[][] {{"tenanta", "1001"}, {"tenantb", "2001"}}) {
            // The rule travels as a JSON string inside ctRuleTreeNodeJson, hence the second
            // serialization.
            String answer = HostSetup.runAs(tenant[0], tenant[1],
                () -> ApiRouter.invoke("/kapi/v2/bos/ctbotp/syncRule", null, "{\"ctRuleTreeNodeJson\":" + JSON.toJSONString(rule) + "}"));
            // Passes the whole answer as the assertion message, so a rejected rule shows the API's
            // reply.
            assertTrue(answer, answer.contains("\"success\":true"));
        }
    }

    private static <T> T asA(Supplier<T> work) {
        return HostSetup.runAs("tenanta", "1001", work);
    }

    private static <T> T asB(Supplier<T> work) {
        return HostSetup.runAs("tenantb", "2001", work);
    }

    /**
     * Runs a push as the given tenant and account; syncType is passed through unchanged, and the
     * tests use 1.
     */
    private static CtSaveOperationResult push(String tenant, String account, String ruleId, String syncType, Long... billIds) {
        CtSyncArgs args = new CtSyncArgs();
        args.setRuleId(ruleId);
        args.setSyncType(syncType);
        args.setBillIds(Arrays.asList(billIds));
        return HostSetup.runAs(tenant, account, () -> new CtSyncEngine().ctSync(args));
    }

    /**
     * Finds the target bill id from the bill link whose source id matches; get throws if the push
     * made no link for that bill.
     */
    private static Long targetOf(CtSaveOperationResult result, long sourceBillId) {
        return result.getCtBillLks().stream().filter(lk -> lk.getSBillId() == sourceBillId).findFirst().get().getTBillId();
    }

    private static DynamicObject target(Long billId) {
        return asB(() -> BusinessDataServiceHelper.loadSingle(billId, "ct_tgtbill"));
    }

    private static void setRemark(String tenant, String account, String entity, Long billId, String remark) {
        HostSetup.runAs(tenant, account, () -> {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, entity);
            bill.set("remark", remark);
            SaveServiceHelper.update(bill);
            return null;
        });
    }

    @Test
    public void runConditionMissingBillsAndTheSamePushAgainAreRefused() {
        // Bill 1002 passes, 1003 fails the run condition and 9999 does not exist, so only one
        // target bill number comes back, with the formula prefix T- added to the source number.
        CtSaveOperationResult result = push("tenanta", "1001", "R18", "1", 1002L, 1003L, 9999L);
        assertEquals("[T-SRC-002]", result.gettBillNoMap().values().toString());
        assertTrue(result.getReporter().getFailIds().get(1003L).contains("启用条件"));
        assertTrue(result.getReporter().getFailIds().get(9999L).contains("不存在"));
        // R18 allows one push per bill, so pushing 1002 again is refused and yields no target
        // number.
        CtSaveOperationResult again = push("tenanta", "1001", "R18", "1", 1002L);
        assertTrue(again.getReporter().getFailIds().get(1002L).contains("请勿重复下推"));
        assertTrue(again.gettBillNoMap().isEmpty());
    }

    @Test
    public void repeatCheckRefusesABillWhosePushIsStillRunning() {
        // A source log in status A for bill 1006, with the same forms and sync type, is written
        // first; the engine reads it as a push still under way and refuses the bill.
        SyncLog running = new SyncLog();
        running.setUniqueKey("RUNNING-1006");
        running.setStenantCode("tenanta");
        running.setsAccountId("1001");
        running.setsEntityKey("ct_srcbill");
        running.setSbillId(1006L);
        running.setTtenantCode("tenantb");
        running.settAccountId("2001");
        running.settEntityKey("ct_tgtbill");
        running.setSyncType("1");
        running.setStatus("A");
        asA(() -> {
            SSyncLogService.create().addSyncLogs(new ArrayList<>(Arrays.asList(running)));
            return null;
        });
        assertTrue(push("tenanta", "1001", "R18", "1", 1006L).getReporter().getFailIds().get(1006L).contains("正在下推中"));
    }

    @Test
    public void groupingMergesBillsOfOneCustomerAndRowsOfOneMaterial() {
        // R18G groups heads by customer and entries by material; bills 1004 and 1005 share a
        // customer, so both map to one target bill.
        CtSaveOperationResult result = push("tenanta", "1001", "R18G", "1", 1004L, 1005L);
        assertEquals(targetOf(result, 1004L), targetOf(result, 1005L));
        DynamicObject bill = target(targetOf(result, 1004L));
        // The summed amount and qty and the two entry rows follow from merging rows of the same
        // material across both bills.
        assertEquals(0, new BigDecimal("20").compareTo(bill.getBigDecimal("amount")));
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        assertEquals(2, rows.size());
        assertEquals(0, new BigDecimal("3").compareTo(rows.get(0).getBigDecimal("qty")));
    }

    @Test
    public void batchPushSavesEachBatchOfWholeBillsAndGathersTheirResults() {
        // A batch size of 2 rows, set as a host system property and cleared in finally.
        System.setProperty("host.customparam.KEY_CTBOTP_BATCH_ROWS", "2");
        try {
            CtSyncArgs args = new CtSyncArgs();
            args.setRuleId("R18B");
            args.setBatchPush(true);
            args.setBillIds(Arrays.asList(1004L, 1005L));
            CtSaveOperationResult result = asA(() -> new CtSyncEngine().ctSync(args));
            assertEquals(2, result.gettBillNoMap().size());
            // Each batch holds whole bills, so bill 1005 keeps both its entry rows in its own
            // target bill.
            assertEquals(2, target(targetOf(result, 1005L)).getDynamicObjectCollection("entryentity").size());
            SyncQueryArgs query = SyncQueryArgs.create().addSBillIds(Arrays.asList(1004L, 1005L));
            // Source logs of both bills are filtered to rule R18B, since other tests may have
            // logged the same bills under R18G.
            List<SyncLog> logs = asA(() -> CtSyncLogServiceHelper.getSSyncLogMaps(query)).values().stream().flatMap(List::stream)
                .filter(log -> "R18B".equals(log.getRuleId())).collect(Collectors.toList());
            List<String> keys = logs.stream().map(SyncLog::getUniqueKey).collect(Collectors.toList());
            assertEquals(Arrays.asList("S", "S"), logs.stream().map(SyncLog::getStatus).collect(Collectors.toList()));
            // The same unique keys read on tenantb give the target-side logs, which must also be
            // S.
            assertEquals(Arrays.asList("S", "S"), asB(() -> CtSyncLogServiceHelper.getTSyncLogsByUniqueKeys(keys)).stream()
                .map(SyncLog::getStatus).collect(Collectors.toList()));
        } finally {
            System.clearProperty("host.customparam.KEY_CTBOTP_BATCH_ROWS");
        }
    }
}
