/*
 * Calls tenantb from inside tenanta's context. The class setup saves one ct_tgtbill in tenantb and
 * keeps its id. The tests read that bill back three ways: by the API enum with the web-API flag
 * set, by CtBotpTenantUtils after the flag is cleared, and by the raw URL string. The raw-URL test
 * also checks that a stale cached token fails once and the next call succeeds. The last test
 * covers posting to the caller's own tenant, where the bill is absent, and to an unknown tenant.
 */
package kd.bos.service.ctbotp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtTrackDataEntity;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.exception.KDBizException;
import kd.bos.host.HostGateway;
import kd.bos.host.HostSetup;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CtBotpApiUtilsTest {

    /**
     * Set once in the setup and read by every test. It is the primary key of the bill that exists
     * only in tenantb.
     */
    private static long billId;

    /** A bill that only tenantb has. */
    @BeforeClass
    public static void startHostWithTenantbBill() {
        HostGateway.start(0);
        billId = HostSetup.runAs("tenantb", "2001", () -> {
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("ct_tgtbill");
            bill.set("billno", "TGT-B1");
            bill.getDynamicObjectCollection("entryentity").addNew().set("note", "B行");
            // save returns one result per saved object. Element 0 is this bill's primary key.
            return (Long) SaveServiceHelper.save(new DynamicObject[] {bill})[0];
        });
    }

    private static String body(long id) {
        return "{\"entityNumber\":\"ct_tgtbill\",\"id\":" + id + "}";
    }

    private static <T> T asTenanta(Supplier<T> work) {
        return HostSetup.runAs("tenanta", "1001", work);
    }

    private static String billNo(String answer) {
        // The answer's "data" member is itself a JSON string, so it is parsed a second time. The
        // first entry of fieldList is expected to carry the bill number.
        return JSON.parseObject(JSON.parseObject(answer).getString("data")).getJSONArray("fieldList").getJSONObject(0).getString("value");
    }

    /**
     * fail() throws an AssertionError rather than a KDBizException, so a call that does not throw
     * still fails the test. The message must match exactly.
     */
    private static void assertFails(String message, Runnable call) {
        try {
            call.run();
            fail();
        } catch (KDBizException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void reachesTenantbThroughDispatchOnBothFlagValues() {
        // Cleared in finally so the lookup below, and other tests, run with the flag unset.
        System.setProperty("host.customparam.KEY_CTBOTP_USE_WEBAPI", "true");
        try {
            assertEquals("TGT-B1", billNo(asTenanta(() -> CtBotpApiUtils.post("tenantb", "2001", CtApiUrlEnum.GETBILLDATA, body(billId)))));
        } finally {
            System.clearProperty("host.customparam.KEY_CTBOTP_USE_WEBAPI");
        }
        CtTrackDataEntity bill = asTenanta(() -> CtBotpTenantUtils.getCtTrackDataEntity("tenantb", "2001", "ct_tgtbill", billId));
        // Field 4 of the first entryentity row is expected to be note.
        assertEquals("B行", bill.getEntityEntrys().get("entryentity").get(0).getFieldList().get(4).getValue());
    }

    @Test
    public void reachesTenantbByDirectHttpAndLogsInAgainAfter401() {
        // Passing the URL string instead of the enum takes the overload the test name calls direct
        // HTTP.
        String api = CtApiUrlEnum.GETBILLDATA.getUrl();
        assertEquals("TGT-B1", billNo(asTenanta(() -> CtBotpApiUtils.post("tenantb", "2001", api, body(billId)))));
        asTenanta(() -> {
            // Seeds the token cache with a token named stale under tenantb_2001_admin. Its
            // expire_time is far in the future, so expiry does not drop it. The next call must
            // fail with the 401 message, and the call after it must succeed again.
            CtBotpApiUtils.putAccessToken("tenantb_2001_admin", "{\"access_token\":\"stale\",\"expire_time\":9999999999999}");
            return null;
        });
        assertFails("accessToken is invalid or expired", () -> asTenanta(() -> CtBotpApiUtils.post("tenantb", "2001", api, body(billId))));
        assertEquals("TGT-B1", billNo(asTenanta(() -> CtBotpApiUtils.post("tenantb", "2001", api, body(billId)))));
    }

    @Test
    public void ownTenantGoesInProcessAndUnknownTenantFails() {
        // The message means "Failed to get form data." tenanta has no bill with this id.
        assertFails("获取表单数据失败。", () -> asTenanta(() -> CtBotpApiUtils.post("tenanta", "1001", CtApiUrlEnum.GETBILLDATA, body(billId))));
        // The message means "Tenant information not found."
        assertFails("找不到租户信息。", () -> asTenanta(() -> CtBotpApiUtils.post("nobody", "9", "v2/bos/ctbotp/ctSave", "{}")));
    }
}
