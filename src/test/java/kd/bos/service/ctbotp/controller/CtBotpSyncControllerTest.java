/*
 * Exercises the cross-tenant sync REST endpoints in-process: each test posts a JSON body through
 * ApiRouter under tenanta (account 1001) or tenantb (account 2001) and asserts on the parsed
 * reply. The helpers nest: ok wraps call, which wraps as, so every request carries a tenant
 * context and, through ok, a success check. Tests seed their own rules, routes and links first,
 * then read them back from the other tenant's side. They rely on shared fixtures such as rule R9
 * saved once per class and tenanta's tenant record, which one test changes and restores.
 */
package kd.bos.service.ctbotp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import kd.bos.ctbotp.sync.SSyncLogService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.link.CtEntryLkUpQueryArgs;
import kd.bos.entity.ctbotp.look.LookCreateUrlArg;
import kd.bos.entity.ctbotp.runtime.CtSaveArgs;
import kd.bos.host.ApiRouter;
import kd.bos.host.HostGateway;
import kd.bos.host.HostSetup;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.look.LookUrlService;
import kd.bos.service.ctbotp.look.LookUrlSignService;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;
import kd.bos.service.ctbotp.sync.CtSyncEngineTest;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtSaveServiceHelperTest;
import kd.bos.servicehelper.CtSyncLogServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Each endpoint through the router as one tenant; cross-tenant hops go over HTTP to the test gateway. */
public class CtBotpSyncControllerTest {

    @BeforeClass
    public static void startHost() {
        // Brings the gateway up once for the class, before any cross-tenant hop, and saves rule R9
        // with id 901 in tenantb; the ctSave tests build their requests against that same rule and
        // id.
        HostGateway.start(0);
        CtSaveServiceHelperTest.saveRule("tenantb", "2001", "R9", 901, "");
    }

    private static <T> T as(String tenant, java.util.function.Supplier<T> work) {
        // The account is chosen from the tenant code alone: "tenanta" gets 1001 and every other
        // code, including a misspelt one, gets tenantb's 2001.
        return HostSetup.runAs(tenant, "tenanta".equals(tenant) ? "1001" : "2001", work);
    }

    private static String call(String tenant, String path, String body) {
        // Returns the raw reply without checking it, so tests that expect a failure code use this
        // instead of ok; path is appended to the ctbotp API prefix.
        return as(tenant, () -> ApiRouter.invoke("/kapi/v2/bos/ctbotp/" + path, null, body));
    }

    private static JSONObject ok(String tenant, String path, String body) {
        JSONObject answer = JSON.parseObject(call(tenant, path, body));
        // The whole reply is the assertion message, so a failing call shows its errorCode and
        // message in the test output; the parsed object is returned so callers can chain into
        // "data".
        assertEquals(answer.toJSONString(), "0", answer.getString("errorCode"));
        return answer;
    }

    @Test
    public void syncPushesForwardThenCoversAndReverses() {
        // Rule R9S enables both mirrorSync and mirrorUpdate, which the later cover and reverse
        // steps of this test use.
        CtSyncEngineTest.saveRule("R9S", 951, "\"mirrorSync\":true,\"mirrorUpdate\":true");
        // syncType "1" pushes source bills 1007 and 1008 from tenanta; tBillNoMap maps each new
        // target id to its bill number.
        JSONObject pushed = ok("tenanta", "sync", "{\"ruleId\":\"R9S\",\"syncType\":\"1\",\"billIds\":[1007,1008]}").getJSONObject("data");
        // The map's values are sorted through a TreeSet because the order of its entries is not
        // fixed.
        assertEquals("[T-SRC-007, T-SRC-008]", new TreeSet<>(pushed.getJSONObject("tBillNoMap").values()).toString());
        // Reads the id of the first entry row of source bill 1007 in tenanta, which is the start
        // of the entry-level round trip below.
        long sourceEntry = as("tenanta", () -> BusinessDataServiceHelper.loadSingle(1007L, "ct_srcbill")).getDynamicObjectCollection("entryentity").get(0).getLong("id");
        // Walking down from that source entry yields the target row's id object, which names the
        // tenant and the bill and entry ids in tenantb.
        JSONObject entryDown = ok("tenanta", "getCtEntryLkDown", "{\"sTenantCode\":\"tenanta\",\"sAccountId\":\"1001\",\"ctEntityEntryInfos\":[{\"mainEntityKey\":\"ct_srcbill\","
            + "\"entryKey\":\"entryentity\",\"billIds\":[1007],\"entryIds\":[" + sourceEntry + "]}]}").getJSONObject("data").getJSONArray("ctBFRowList").getJSONObject(0).getJSONObject("id");
        assertEquals("tenantb", entryDown.getString("tenantId"));
        // Feeding the target bill and entry back into the upstream query from tenantb must land on
        // the same source entry it started from.
        JSONObject entryUp = ok("tenantb", "getCtEntryLkUp", "{\"tTenantCode\":\"tenantb\",\"tAccountId\":\"2001\",\"tEntityKey\":\"ct_tgtbill\",\"ctEntityEntryInfos\":[{\"mainEntityKey\":\"ct_tgtbill\","
            + "\"entryKey\":\"entryentity\",\"billIds\":[" + entryDown.getLongValue("billId") + "],\"entryIds\":[" + entryDown.getLongValue("entryId") + "]}]}");
        assertEquals(sourceEntry, entryUp.getJSONObject("data").getJSONArray("ctBFRowList").getJSONObject(0).getJSONObject("sId").getLongValue("entryId"));
        JSONArray links = pushed.getJSONArray("ctBillLks");
        // ctBillLks order is not relied on: if link 0 is for source 1008 it is used, otherwise
        // link 1 is taken as the one for 1008.
        long eighth = links.getJSONObject(links.getJSONObject(0).getLongValue("sBillId") == 1008L ? 0 : 1).getLongValue("tBillId");
        DynamicObject bill = as("tenantb", () -> BusinessDataServiceHelper.loadSingle(eighth, "ct_tgtbill"));
        // Checks the fields copied onto the pushed bill in one string; stripTrailingZeros keeps
        // the amount scale-free, so a stored 10.00 reads "10".
        assertEquals("第八单 10 211", bill.getString("remark") + " " + bill.getBigDecimal("amount").stripTrailingZeros().toPlainString() + " " + bill.getLong("customer"));
        long target = links.getJSONObject(0).getLongValue("tBillId");
        long source = links.getJSONObject(0).getLongValue("sBillId");
        // cover:true re-syncs source 0 onto the target it already has, so the only key in
        // tBillNoMap is that same target id rather than a new bill.
        JSONObject covered = ok("tenanta", "sync", "{\"ruleId\":\"R9S\",\"cover\":true,\"billIds\":[" + source + "]}").getJSONObject("data");
        assertEquals("[" + target + "]", covered.getJSONObject("tBillNoMap").keySet().toString());
        // syncType "2" runs from tenantb on the target bill and reports the original source id as
        // a success, proving the reverse direction.
        JSONObject reversed = ok("tenantb", "sync", "{\"ruleId\":\"R9S\",\"syncType\":\"2\",\"billIds\":[" + target + "]}").getJSONObject("data");
        assertEquals("[" + source + "]", reversed.getJSONObject("reporter").getString("successIds"));
        // An unknown rule id makes the endpoint answer errorCode 500 instead of throwing; call is
        // used because ok would fail the test.
        assertEquals("500", JSON.parseObject(call("tenanta", "sync", "{\"ruleId\":\"NO_RULE\",\"billIds\":[1007]}")).getString("errorCode"));
    }

    @Test
    public void savesQueriesAndDeletesTargetBills() {
        // The request carries two source bills, 9101 and 9102, with the ids their target bills
        // will be saved under and one sync log per bill.
        CtSaveArgs args = CtSaveServiceHelperTest.request("R9", 901, CtSaveServiceHelperTest.bill(9101, "T-9101"),
            CtSaveServiceHelperTest.bill(9102, "T-9102"));
        // The args object is serialized with the platform's serializer so the endpoint reads it
        // back as the same type.
        JSONObject saved = ok("tenantb", "ctSave", SerializationUtils.toJsonString(args)).getJSONObject("data");
        assertTrue(saved.getBooleanValue("success"));
        assertEquals(2, saved.getJSONArray("ctBillLks").size());
        // The second target bill is loaded by the id the request already held, which shows the
        // save keeps the ids it is given.
        DynamicObject second = as("tenantb", () -> BusinessDataServiceHelper.loadSingle(args.getData().get(1).getId(), "ct_tgtbill"));
        assertEquals("21 C001 M002", second.getLong("org_id") + " " + second.getDynamicObject("customer").getString("number") + " "
            + second.getDynamicObjectCollection("entryentity").get(1).getDynamicObject("material").getString("number"));
        // Saving source 9101 again, even with a different bill number, is refused per bill;
        // failIds is keyed by the source id with the duplicate-push message.
        CtSaveArgs again = CtSaveServiceHelperTest.request("R9", 901, CtSaveServiceHelperTest.bill(9101, "T-9101B"));
        assertTrue(ok("tenantb", "ctSave", SerializationUtils.toJsonString(again)).getJSONObject("data").getJSONObject("reporter")
            .getJSONObject("failIds").getString("9101").contains("请勿重复下推"));

        // Queries by the unique key of the second sync log only, so the single result must be the
        // second bill, T-9102.
        String keys = JSON.toJSONString(Collections.singletonMap("uniqueKeys", Collections.singletonList(args.getsSyncLogs().get(1).getUniqueKey())));
        JSONArray results = ok("tenantb", "querySyncResult", keys).getJSONObject("data").getJSONArray("ctSyncResultItems");
        assertEquals("T-9102", results.getJSONObject(0).getString("tbillNo"));

        long first = args.getData().get(0).getId();
        // 424242 is an id with no bill; the reply's data lists only the bill that was actually
        // deleted.
        String delete = "{\"entityKey\":\"ct_tgtbill\",\"tBillIds\":[" + first + ",424242]}";
        assertEquals("[" + first + "]", ok("tenantb", "deleteBills", delete).getString("data"));
        String down = "{\"sTenantCode\":\"tenanta\",\"sAccountId\":\"1001\",\"sEntityKey\":\"ct_srcbill\",\"sBillIds\":[9101,9102]}";
        // With 9101's target deleted, the downstream lookup for both sources returns only the one
        // link still standing, 9102's.
        assertEquals(1, ok("tenantb", "getCtDirtBillLkDown", down).getJSONArray("data").size());
    }

    @Test
    public void asyncSaveReportsBackToTheSourceTenant() throws InterruptedException {
        CtSaveArgs args = CtSaveServiceHelperTest.request("R9", 901, CtSaveServiceHelperTest.bill(9201, "T-9201"));
        // Async mode makes the target reply at once and report the result back to the source
        // tenant later.
        args.setAsync(true);
        String key = args.getsSyncLogs().get(0).getUniqueKey();
        // The source-side sync logs are written in tenanta first, so the later report has a log
        // row whose status it can change.
        as("tenanta", () -> {
            SSyncLogService.create().addSyncLogs(args.getsSyncLogs());
            return null;
        });
        // An async save returns no data; the outcome arrives only through the source tenant's log.
        assertNull(ok("tenantb", "ctSave", SerializationUtils.toJsonString(args)).get("data"));
        String status = "F";
        // Polls at most 100 times with 50 ms pauses (about 5 s) and stops as soon as the status is
        // anything other than "F".
        for (int i = 0; i < 100 && "F".equals(status); i++) {
            Thread.sleep(50);
            status = as("tenanta", () -> CtSyncLogServiceHelper.getSSyncLogsByUniqueKeys(Collections.singletonList(key)).get(0).getStatus());
        }
        assertEquals("S", status);
    }

    @Test
    public void linksAndRoutesAreQueriedAcrossTenants() {
        // The six route fields shared by every route and link body in this test, naming tenanta's
        // ct_srcbill as source and tenantb's ct_tgtbill as target.
        String route = "\"sTenantCode\":\"tenanta\",\"sAccountId\":\"1001\",\"sEntityKey\":\"ct_srcbill\","
            + "\"tTenantCode\":\"tenantb\",\"tAccountId\":\"2001\",\"tEntityKey\":\"ct_tgtbill\"";
        String billRoute = "{\"billRoutes\":[{" + route + ",\"sBillId\":9301,\"tBillId\":9302}],\"syncRoutes\":[{" + route + "}]}";
        // The same bill and sync routes are registered in both tenants, while the links themselves
        // are stored only in tenantb.
        ok("tenanta", "addSyncRoute", billRoute);
        ok("tenantb", "addSyncRoute", billRoute);
        ok("tenantb", "addLinks", "{\"ctBillLks\":[{" + route + ",\"sBillId\":9301,\"tBillId\":9302}],\"ctBillEntryLks\":[{" + route
            + ",\"sEntryKey\":\"entryentity\",\"tEntryKey\":\"entryentity\",\"sBillId\":9301,\"sId\":93011,\"tBillId\":9302,\"tId\":93021}]}");

        String src = "\"sTenantCode\":\"tenanta\",\"sAccountId\":\"1001\",\"sEntityKey\":\"ct_srcbill\"";
        // From tenanta, the downstream query on bill 9301 resolves to target bill 9302 in tenantb,
        // though tenanta holds no link rows of its own.
        JSONObject down = ok("tenanta", "getCtBillLkDown", "{" + src + ",\"sBillIds\":[9301],\"onlyDirtTarget\":false}")
            .getJSONObject("data").getJSONArray("ctBFRowList").getJSONObject(0).getJSONObject("id");
        assertEquals("tenantb", down.getString("tenantId"));
        assertEquals(9302L, down.getLongValue("billId"));
        // The upstream answer also carries the source form's display name, which comes from
        // tenanta's metadata.
        JSONObject up = ok("tenantb", "getCtBillLkUp", "{\"tTenantCode\":\"tenantb\",\"tAccountId\":\"2001\",\"tEntityKey\":\"ct_tgtbill\",\"tBillIds\":[9302]}")
            .getJSONObject("data").getJSONArray("ctBFRowList").getJSONObject(0).getJSONObject("sId");
        assertEquals(9301L, up.getLongValue("billId"));
        assertEquals("跨租户源单", up.getString("mainEntityName"));
        assertEquals(9302L, ok("tenantb", "getCtDirtBillLkDown", "{" + src + ",\"sBillIds\":[9301]}").getJSONArray("data").getJSONObject(0).getLongValue("tBillId"));
        assertEquals(93021L, ok("tenantb", "getCtDirtBillEntryLkDown", "{" + src + ",\"sEntryKey\":\"entryentity\",\"sBillIds\":[9301],\"sEntryIds\":[93011]}")
            .getJSONArray("data").getJSONObject(0).getLongValue("tId"));
        // Template for the tail of an entry query: the two %d fill in the bill id and the entry
        // id, and the string closes the array and the object.
        String entry = "\"entryKey\":\"entryentity\",\"billIds\":[%d],\"entryIds\":[%d]}]}";
        assertEquals(93021L, ok("tenanta", "getCtEntryLkDown", "{\"sTenantCode\":\"tenanta\",\"sAccountId\":\"1001\",\"ctEntityEntryInfos\":[{\"mainEntityKey\":\"ct_srcbill\","
            + String.format(entry, 9301, 93011)).getJSONObject("data").getJSONArray("ctBFRowList").getJSONObject(0).getJSONObject("id").getLongValue("entryId"));
        assertEquals(93011L, ok("tenantb", "getCtEntryLkUp", "{\"tTenantCode\":\"tenantb\",\"tAccountId\":\"2001\",\"tEntityKey\":\"ct_tgtbill\",\"ctEntityEntryInfos\":[{\"mainEntityKey\":\"ct_tgtbill\","
            + String.format(entry, 9302, 93021)).getJSONObject("data").getJSONArray("ctBFRowList").getJSONObject(0).getJSONObject("sId").getLongValue("entryId"));
        // A source bill with no links gives an empty row list and a success code, not an error.
        assertTrue(ok("tenanta", "getCtBillLkDown", "{" + src + ",\"sBillIds\":[9399],\"onlyDirtTarget\":false}")
            .getJSONObject("data").getJSONArray("ctBFRowList").isEmpty());
    }

    /** tenanta's gateway, as tenantb sees it, is a listener that answers with an empty body. */
    @Test
    public void upstreamQueriesSkipATenantThatAnswersNothing() throws Exception {
        String route = "\"sTenantCode\":\"tenanta\",\"sAccountId\":\"1001\",\"sEntityKey\":\"ct_srcbill\","
            + "\"tTenantCode\":\"tenantb\",\"tAccountId\":\"2001\",\"tEntityKey\":\"ct_tgtbill\"";
        // Route and links are registered only in tenantb, which is the side queried while
        // tenanta's address is replaced.
        ok("tenantb", "addSyncRoute", "{\"billRoutes\":[{" + route + ",\"sBillId\":9401,\"tBillId\":9402}],\"syncRoutes\":[{" + route + "}]}");
        ok("tenantb", "addLinks", "{\"ctBillLks\":[{" + route + ",\"sBillId\":9401,\"tBillId\":9402}],\"ctBillEntryLks\":[{" + route
            + ",\"sEntryKey\":\"entryentity\",\"tEntryKey\":\"entryentity\",\"sBillId\":9401,\"sId\":94011,\"tBillId\":9402,\"tId\":94021}]}");
        // A loopback listener on a free port that answers every path with status 200 and length
        // -1, which in this JDK server means no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // tenanta's tenant record as stored in tenantb; its url is kept so the finally block can
        // put it back.
        DynamicObject tenanta = as("tenantb", () -> BusinessDataServiceHelper.loadSingle("ctsy_tenant", new QFilter("tenantid", "=", "tenanta").toArray()));
        String url = tenanta.getString("url");
        try {
            // Pointing tenanta's url at the empty listener makes every hop from tenantb to tenanta
            // get an empty reply.
            tenanta.set("url", "http://127.0.0.1:" + server.getAddress().getPort());
            as("tenantb", () -> {
                SaveServiceHelper.update(tenanta);
                return null;
            });
            // Even with tenanta answering nothing, the upstream bill query still returns the
            // parent from tenantb's own link rows.
            assertEquals(9401L, ok("tenantb", "getCtBillLkUp", "{\"tTenantCode\":\"tenantb\",\"tAccountId\":\"2001\",\"tEntityKey\":\"ct_tgtbill\",\"tBillIds\":[9402]}")
                .getJSONObject("data").getJSONArray("ctBFRowList").getJSONObject(0).getJSONObject("sId").getLongValue("billId"));
            assertEquals(94011L, ok("tenantb", "getCtEntryLkUp", "{\"tTenantCode\":\"tenantb\",\"tAccountId\":\"2001\",\"tEntityKey\":\"ct_tgtbill\",\"ctEntityEntryInfos\":[{"
                + "\"mainEntityKey\":\"ct_tgtbill\",\"entryKey\":\"entryentity\",\"billIds\":[9402],\"entryIds\":[94021]}]}")
                .getJSONObject("data").getJSONArray("ctBFRowList").getJSONObject(0).getJSONObject("sId").getLongValue("entryId"));
            // The same entry-level lookup made directly through the service helper, bypassing the
            // endpoint, must also return the source entry 94011.
            CtEntryLkUpQueryArgs up = new CtEntryLkUpQueryArgs();
            up.settTenantCode("tenantb");
            up.settAccountId("2001");
            up.settMainEntityKey("ct_tgtbill");
            up.settEntryKey("entryentity");
            up.settBillIds(Collections.singletonList(9402L));
            up.settEntryIds(Collections.singletonList(94021L));
            assertEquals(Long.valueOf(94011L), as("tenantb", () -> CtBillLkServiceHelper.loadEntryLinkUpNodes(up)).get(0).getParents().get(0).getRowId().getEntryId());
        } finally {
            // Restores the url and stops the listener even when an assertion fails, so later tests
            // reach tenanta's real gateway.
            tenanta.set("url", url);
            as("tenantb", () -> {
                SaveServiceHelper.update(tenanta);
                return null;
            });
            server.stop(0);
        }
    }

    @Test
    public void multiEntityPushStoresEntryLinksThatTheDeleteRemoves() {
        // Rule R9E turns on multiEntityMap, under which the push stores entry-level link rows.
        CtSyncEngineTest.saveRule("R9E", 961, "", "\"mirrorSync\":true,\"multiEntityMap\":true");
        long target = ok("tenanta", "sync", "{\"ruleId\":\"R9E\",\"syncType\":\"1\",\"billIds\":[1009]}").getJSONObject("data")
            .getJSONArray("ctBillLks").getJSONObject(0).getLongValue("tBillId");
        String query = "{\"sTenantCode\":\"tenanta\",\"sAccountId\":\"1001\",\"sEntityKey\":\"ct_srcbill\",\"sBillIds\":[1009]}";
        // Source bill 1009 yields two entry link rows here; row 1 points at the pushed target
        // bill.
        JSONArray rows = ok("tenantb", "getCtDirtBillEntryLkDown", query).getJSONArray("data");
        assertEquals(2, rows.size());
        assertEquals(target, rows.getJSONObject(1).getLongValue("tBillId"));
        // Row 0's target entry id, queried upstream, must resolve to row 0's source entry id.
        JSONObject up = ok("tenantb", "getCtEntryLkUp", "{\"tTenantCode\":\"tenantb\",\"tAccountId\":\"2001\",\"tEntityKey\":\"ct_tgtbill\",\"ctEntityEntryInfos\":[{"
            + "\"mainEntityKey\":\"ct_tgtbill\",\"entryKey\":\"entryentity\",\"billIds\":[" + target + "],\"entryIds\":[" + rows.getJSONObject(0).getLongValue("tId") + "]}]}");
        assertEquals(rows.getJSONObject(0).getLongValue("sId"), up.getJSONObject("data").getJSONArray("ctBFRowList").getJSONObject(0).getJSONObject("sId").getLongValue("entryId"));
        // Deleting the target through the endpoint must also drop its entry link rows, so the same
        // query then comes back empty.
        ok("tenantb", "deleteBills", "{\"entityKey\":\"ct_tgtbill\",\"tBillIds\":[" + target + "]}");
        assertTrue(ok("tenantb", "getCtDirtBillEntryLkDown", query).getJSONArray("data").isEmpty());
    }

    @Test
    public void entityInfosNameTheFormsAndFailuresAnswer500() {
        JSONObject info = ok("tenanta", "getEntityInfos", "{\"entityNumbers\":[\"ct_tgtbill\"]}").getJSONObject("data")
            .getJSONArray("ctEntityInfos").getJSONObject(0);
        assertEquals("跨租户目标单", info.getString("entityName"));
        // An unknown form number makes the whole request fail with 500 and a message naming that
        // number; call is used because ok would fail the test.
        JSONObject failed = JSON.parseObject(call("tenanta", "getEntityInfos", "{\"entityNumbers\":[\"no_such_form\"]}"));
        assertEquals("500", failed.getString("errorCode"));
        assertTrue(failed.getString("message").contains("no_such_form"));
    }

    @Test
    public void lookUrlCarriesASignAddedInTheBillsTenant() {
        LookCreateUrlArg arg = new LookCreateUrlArg();
        arg.setTenantCode("tenantb");
        arg.setAccountId("2001");
        arg.setEntityKey("ct_tgtbill");
        arg.setBillId(9302L);
        // The URL is built from tenanta for a bill that lives in tenantb.
        String url = as("tenanta", () -> LookUrlService.getLookUrl(arg));
        // The expected query string fixes the order of parameters and shows ctHasRight=false
        // before the sign.
        assertTrue(url, url.contains("billFormId=ct_tgtbill&billId=9302&accountId=2001&ctHasRight=false&sign="));
        // 6 is the length of "&sign=", so the substring is everything after it, that is, the sign
        // through to the end of the URL.
        String sign = url.substring(url.indexOf("&sign=") + 6);
        // The sign is cached only in the bill's tenant: tenantb finds it, tenanta does not, and a
        // sign that was never added gives null.
        assertNotNull(as("tenantb", () -> LookUrlSignService.getCacheVal(sign)));
        assertNull(as("tenanta", () -> LookUrlSignService.getCacheVal(sign)));
        assertNull(as("tenantb", () -> LookUrlSignService.getCacheVal("never-added")));
    }
}
