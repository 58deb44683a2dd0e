/*
 * Calls the filter endpoints of the REST controller as tenantb/2001. They cover filter columns for
 * a form's header or for all its entities, and translation of filter conditions between field keys
 * and captions. They also cover F7 parameters for base-data fields and id lookups of base data.
 * Failures are checked only through errorCode.
 */
package kd.bos.service.ctbotp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.ApiRouter;
import kd.bos.host.HostGateway;
import kd.bos.host.HostSetup;

public class CtBotpFilterControllerTest {

    private static final String BASE = "/kapi/v2/bos/ctbotp/";

    @BeforeClass
    public static void startHost() {
        HostGateway.start(0);
    }

    /**
     * query or body may be null; both are handed to ApiRouter as given.
     */
    private static JSONObject call(String api, Map<String, String> query, String body) {
        return JSON.parseObject(HostSetup.runAs("tenantb", "2001", () -> ApiRouter.invoke(BASE + api, query, body)));
    }

    private static JSONArray columns(String form, String onlyHead) {
        Map<String, String> query = new HashMap<>();
        query.put("entityNumber", form);
        // The flag travels as the string "true" or "false".
        query.put("onlyHeadField", onlyHead);
        return call("buildFilterColumns", query, null).getJSONArray("data");
    }

    @Test
    public void filterColumnsOfHeaderOrAllEntities() {
        JSONArray head = columns("ct_srcbill", "true");
        // ct_srcbill's header has 9 filter columns; the sixth, amount, is a number column of the
        // header entity.
        assertEquals(9, head.size());
        assertEquals(JSON.parseObject("{\"fieldKey\":\"amount\",\"caption\":\"金额\",\"type\":\"number\",\"entityKey\":\"ct_srcbill\"}"),
            head.getJSONObject(5));
        JSONArray all = columns("ct_srcbill", "false");
        // All entities together give 16 columns: the tenth is a base-data column and the last
        // belongs to the sub-entry.
        assertEquals(16, all.size());
        assertEquals("basedata", all.getJSONObject(9).getString("type"));
        assertEquals("subentryentity", all.getJSONObject(15).getString("entityKey"));
        // An unknown form, asked for without onlyHeadField, answers with an error code.
        assertEquals("2000", call("buildFilterColumns", Collections.singletonMap("entityNumber", "ct_none"), null).getString("errorCode"));
    }

    @Test
    public void tranFormulaBothWaysAndUnknownField() {
        // Field keys become captions, and an entry field such as qty is shown without its entity
        // prefix. Text inside quotes, such as 'qty%', is left untranslated.
        JSONObject answer = call("tranFormula", null,
            "{\"entityNumber\":\"ct_srcbill\",\"conditionStr\":\"billstatus = 'C' AND qty > 5 OR customer.number like 'qty%'\"}");
        assertEquals("单据状态 = 'C' AND 数量 > 5 OR 客户.编码 like 'qty%'", answer.getString("data"));
        // With tranExpr false, the direction reverses: entity-qualified captions become dotted
        // keys.
        answer = call("tranFormula", null, "{\"entityNumber\":\"ct_srcbill\",\"conditionStr\":\"明细.数量 >= 2\",\"tranExpr\":false}");
        assertEquals("entryentity.qty >= 2", answer.getString("data"));
        // An unknown field answers with an error code.
        answer = call("tranFormula", null, "{\"entityNumber\":\"ct_srcbill\",\"conditionStr\":\"colour = 1\"}");
        assertEquals("2001", answer.getString("errorCode"));
        // An unbalanced parenthesis with an unclosed quote gives the same error code as an unknown
        // field.
        answer = call("tranFormula", null, "{\"entityNumber\":\"ct_srcbill\",\"conditionStr\":\"amount > (100 AND billno = 'X\"}");
        assertEquals("2001", answer.getString("errorCode"));
    }

    @Test
    public void f7ParamsAndRowsOfThisTenantOnly() {
        JSONObject f7 = call("buildF7Pram", null, "{\"entityNumber\":\"ct_srcbill\",\"fieldKey\":\"material\"}").getJSONObject("data");
        assertEquals("bd_material", f7.getString("baseEntityId"));
        assertEquals("编码", f7.getJSONArray("listColumns").getJSONObject(0).getString("caption"));
        // The F7 answer carries the base-data form, its list columns and its filter text.
        assertEquals("enable = '1'", f7.getString("filter"));
        // qty is not a base-data field, so no F7 parameters are given.
        assertEquals("2003", call("buildF7Pram", null, "{\"entityNumber\":\"ct_srcbill\",\"fieldKey\":\"qty\"}").getString("errorCode"));

        // Of ids 202 and 101, only 202 comes back: it belongs to the calling tenantb, while 101 is
        // tenanta's.
        JSONObject rows = call("buildSimpleBaseData", null, "{\"entityNumber\":\"bd_material\",\"ids\":[202,101]}").getJSONObject("data");
        assertEquals(JSON.parseArray("[{\"id\":202,\"number\":\"M002\",\"name\":\"螺母\"}]"), rows.getJSONArray("rows"));
        // A bill form is not base data, so it is refused with an error code and a non-empty
        // message.
        JSONObject bill = call("buildSimpleBaseData", null, "{\"entityNumber\":\"ct_srcbill\",\"ids\":[1001]}");
        assertEquals("2004", bill.getString("errorCode"));
        assertTrue(bill.getString("message").length() > 0);
    }
}
