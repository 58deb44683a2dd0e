/*
 * Checks tenant path and tenant lookups against the started host. One test stores route B2,
 * running from tenantb/2001 to tenanta/1001, through the syncTenantPath API. It then reads the
 * route back by number and by tenant pair. The other test looks up tenants as tenanta by group
 * flag, enabled state, number and id.
 */
package kd.bos.service.ctbotp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.entity.ctbotp.tenant.TenantInfo;
import kd.bos.host.ApiRouter;
import kd.bos.host.HostGateway;
import kd.bos.host.HostSetup;

public class CtTenantPathUtilsTest {

    @BeforeClass
    public static void startHost() {
        HostGateway.start(0);
    }

    @Test
    public void findsRouteSavedByJ01ByNumberAndTenantPair() {
        String route = "{\"ctTenantPathDtoList\":[{\"number\":\"B2\",\"name\":\"B到A\",\"status\":\"C\",\"enable\":\"1\","
            + "\"sourcetenantcode\":\"tenantb\",\"sourceaccountid\":\"2001\",\"targettenantcode\":\"tenanta\",\"targetaccountid\":\"1001\"}]}";
        // The route is stored and read under the same tenantb context.
        HostSetup.runAs("tenantb", "2001", () -> ApiRouter.invoke("/kapi/v2/bos/ctbotp/syncTenantPath", null, route));
        HostSetup.runAs("tenantb", "2001", () -> {
            assertEquals("B到A", CtTenantPathUtils.getTenantPath("B2").getString("name"));
            // A blank number gives null.
            assertNull(CtTenantPathUtils.getTenantPath(" "));
            assertEquals("B2", CtTenantPathUtils.getTenantPathNumber("tenantb", "2001", "tenanta", "1001"));
            // Only the stored direction and pair match. An unknown target, or a tenant paired with
            // itself, gives null.
            assertNull(CtTenantPathUtils.getTenantPathNumber("tenantb", "2001", "nobody", "9"));
            assertNull(CtTenantPathUtils.getTenantPathNumber("tenantb", "2001", "tenantb", "2001"));
            return null;
        });
    }

    @Test
    public void findsTenantsByFlagTypeNumberAndId() {
        HostSetup.runAs("tenanta", "1001", () -> {
            assertEquals("tenanta", CtBotpTenantUtils.getGroupTenantInfo().getTenantId());
            // The host is expected to enable exactly tenanta and tenantb.
            assertEquals(2, CtBotpTenantUtils.getEnableTenant().length);
            TenantInfo b = CtBotpTenantUtils.getTenantInfoByNumber("tenantb");
            assertEquals(Long.valueOf(2), b.getId());
            assertEquals("2001", CtBotpTenantUtils.getTenantInfoById(b.getId()).getAccountId());
            // This overload takes a tenant code and account and returns an object whose number is
            // the code.
            assertEquals("tenantb", CtBotpTenantUtils.getTenantInfoById("tenantb", "2001").getString("number"));
            assertNull(CtBotpTenantUtils.getTenantInfoByNumber("nobody"));
            return null;
        });
    }
}
