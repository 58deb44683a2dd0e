/*
 * Tests the syncTenantPath endpoint, which saves tenant path records sent as a list of DTOs under
 * the calling tenant. call wraps DTO strings built by route into one request body, and paths reads
 * back only the records numbered AB, BA or AX, so records from other tests do not affect the
 * counts. The tests cover insert, update by number, skipping a path whose source tenant is
 * unknown, and a save failure reported with code 30000.
 */
package kd.bos.service.ctbotp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.ApiRouter;
import kd.bos.host.HostGateway;
import kd.bos.host.HostSetup;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CtTenantPathControllerTest {

    private static final String PATH = "/kapi/v2/bos/ctbotp/syncTenantPath";

    @BeforeClass
    public static void startHost() {
        HostGateway.start(0);
    }

    private static String route(String number, String name, String from, String fromAcct, String to, String toAcct) {
        // Every path is sent as approved ("C") and enabled ("1"); the values are pasted in
        // unescaped, so none may contain a double quote.
        return "{\"number\":\"" + number + "\",\"name\":\"" + name + "\",\"status\":\"C\",\"enable\":\"1\",\"sourcetenantcode\":\""
            + from + "\",\"sourceaccountid\":\"" + fromAcct + "\",\"targettenantcode\":\"" + to + "\",\"targetaccountid\":\"" + toAcct + "\"}";
    }

    private static JSONObject call(String tenant, String account, String... routes) {
        String body = "{\"ctTenantPathDtoList\":[" + String.join(",", routes) + "]}";
        return JSON.parseObject(HostSetup.runAs(tenant, account, () -> ApiRouter.invoke(PATH, null, body)));
    }

    private static DynamicObject[] paths(String tenant, String account) {
        return HostSetup.runAs(tenant, account, () -> BusinessDataServiceHelper.load("bos_ctbotp_tenantpath", "id,number,name",
            new QFilter[] {new QFilter("number", "in", new String[] {"AB", "BA", "AX"})}));
    }

    @Test
    public void savesUpdatesAndSkipsUnknownTenants() {
        // AX names the unknown tenant "nobody" as its source, so only AB and BA are stored and two
        // rows come back.
        JSONObject first = call("tenanta", "1001", route("AB", "A到B", "tenanta", "1001", "tenantb", "2001"),
            route("BA", "B到A", "tenantb", "2001", "tenanta", "1001"), route("AX", "无", "nobody", "9", "tenanta", "1001"));
        assertEquals("0", first.getString("errorCode"));
        assertEquals(2, paths("tenanta", "1001").length);

        // Sending AB again with a new name updates the stored record: the count stays at two and
        // the name changes.
        JSONObject second = call("tenanta", "1001", route("AB", "新名", "tenanta", "1001", "tenantb", "2001"));
        assertTrue(second.getBooleanValue("data"));
        DynamicObject[] rows = paths("tenanta", "1001");
        assertEquals(2, rows.length);
        // Load order is not fixed, so the AB row is picked by its number.
        DynamicObject ab = rows[0].getString("number").equals("AB") ? rows[0] : rows[1];
        assertEquals("新名", ab.getString("name"));
        assertEquals("tenantb", ab.getDynamicObject("targettenant").getString("tenantid"));
    }

    @Test
    public void failedSaveAnswers30000NamingTheTenant() {
        HostSetup.runAs("tenantb", "2001", () -> {
            BusinessDataServiceHelper.load("bos_ctbotp_tenantpath", "id", null);
            // Narrowing the number column to two characters makes the eight-character number
            // TOO-LONG impossible to store.
            DB.execute(DBRoute.base, "ALTER TABLE t_bos_ctbotp_tenantpath ALTER COLUMN fnumber VARCHAR(2)");
            return null;
        });
        JSONObject answer = call("tenantb", "2001", route("TOO-LONG", "x", "tenantb", "2001", "tenanta", "1001"));
        // The failed save is answered with errorCode 30000 and a message that names the calling
        // tenant, and no record is left in tenantb.
        assertEquals("30000", answer.getString("errorCode"));
        assertTrue(answer.getString("message").contains("tenantb"));
        assertEquals(0, paths("tenantb", "2001").length);
    }
}
