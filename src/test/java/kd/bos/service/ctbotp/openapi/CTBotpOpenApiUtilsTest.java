/*
 * Exercises the cross-tenant open API end to end: each test calls an API name through ApiRouter as
 * a given tenant and account and parses the JSON answer with fastjson. The tests compare the list
 * of forms enabled for pushing with the list of all forms. They also check the error code when a
 * tenant has no push form, the cloud and app tree, and the bill data of one header with its entry
 * rows.
 */
package kd.bos.service.ctbotp.openapi;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.ApiRouter;
import kd.bos.host.HostGateway;
import kd.bos.host.HostSetup;

public class CTBotpOpenApiUtilsTest {

    /**
     * Common path prefix; call appends the API name to it.
     */
    private static final String API = "/kapi/v2/bos/openapi/ctbotp/";

    @BeforeClass
    public static void startHost() {
        HostGateway.start(0);
    }

    /**
     * Runs the invocation inside HostSetup.runAs so the API sees the given tenant and account as
     * the caller, then parses the raw answer string into a JSONObject.
     */
    private static JSONObject call(String tenant, String account, String api, String body) {
        return JSON.parseObject(HostSetup.runAs(tenant, account, () -> ApiRouter.invoke(API + api, null, body)));
    }

    @Test
    public void listsPushFormsOrAllFormsWithAppAndCloud() {
        JSONArray push = call("tenanta", "1001", "getEntityObject", null).getJSONArray("data");
        assertEquals(2, push.size());
        assertEquals("ct_srcbill", push.getJSONObject(0).getString("number"));
        assertEquals("跨租户源单", push.getJSONObject(0).getString("name"));
        assertEquals("跨租户单据", push.getJSONObject(0).getString("bizAppIdName"));
        assertEquals("CT", push.getJSONObject(0).getString("bizcloudNumber"));
        JSONArray all = call("tenanta", "1001", "getAllEntityObject", null).getJSONArray("data");
        assertEquals(4, all.size());
        assertEquals("基础资料云", all.getJSONObject(3).getString("bizcloudName"));
    }

    @Test
    public void noPushFormAnswers10000() {
        // Clears the push flag on the two metadata rows with ids 101 and 102 in tenantb, so
        // getEntityObject has nothing to list.
        String sql = "UPDATE t_meta_entityobject SET fbotp = ? WHERE fid IN (101, 102)";
        HostSetup.runAs("tenantb", "2001", () -> DB.execute(DBRoute.base, sql, new Object[] {"0"}));
        try {
            assertEquals("10000", call("tenantb", "2001", "getEntityObject", null).getString("errorCode"));
        } finally {
            HostSetup.runAs("tenantb", "2001", () -> DB.execute(DBRoute.base, sql, new Object[] {"1"}));
        }
    }

    @Test
    public void treeHasCloudsWithTheirApps() {
        JSONObject root = call("tenanta", "1001", "getTreeNode", "{\"tenant\":\"tenanta\",\"accountId\":\"1001\"}")
            .getJSONObject("data").getJSONObject("rootNode");
        assertEquals("业务云(tenanta)", root.getString("text"));
        JSONObject cloud = root.getJSONArray("children").getJSONObject(0);
        assertEquals("跨租户协同云", cloud.getString("text"));
        assertEquals("跨租户单据", cloud.getJSONArray("children").getJSONObject(0).getString("text"));
    }

    @Test
    public void billDataHasHeaderAndEntryRowsOr10001() {
        JSONObject answer = call("tenanta", "1001", "getBillData", "{\"entityNumber\":\"ct_srcbill\",\"id\":1001}");
        // The data member holds the bill as a JSON string rather than an object, so it is parsed a
        // second time.
        JSONObject bill = JSON.parseObject(answer.getString("data"));
        assertEquals("SRC-001", bill.getJSONArray("fieldList").getJSONObject(0).getString("value"));
        JSONArray rows = bill.getJSONObject("entityEntrys").getJSONArray("entryentity");
        assertEquals(2, rows.size());
        assertEquals("螺母", rows.getJSONObject(1).getJSONArray("fieldList").getJSONObject(0).getString("value"));
        assertEquals("10001", call("tenanta", "1001", "getBillData", "{\"entityNumber\":\"ct_srcbill\",\"id\":9}")
            .getString("errorCode"));
    }
}
