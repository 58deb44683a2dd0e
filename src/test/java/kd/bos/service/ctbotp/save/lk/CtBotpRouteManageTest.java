package kd.bos.service.ctbotp.save.lk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.ctbotp.sync.CtSyncRouteService;
import kd.bos.entity.ctbotp.apiparam.CtSyncRouteArgs;
import kd.bos.entity.ctbotp.link.CtBillSyncRoute;
import kd.bos.entity.ctbotp.runtime.CtBFTable;
import kd.bos.entity.ctbotp.sync.SyncBillRoute;
import kd.bos.entity.ctbotp.sync.SyncRoute;
import kd.bos.host.HostSetup;

public class CtBotpRouteManageTest {

    private static CtBillSyncRoute billRoute(long sBillId, long tBillId) {
        CtBillSyncRoute r = new CtBillSyncRoute();
        r.setStenantCode("tenanta");
        r.setsAccountId("1001");
        r.setsEntityKey("ct_srcbill");
        r.setsBillId(sBillId);
        r.setTtenantCode("tenantb");
        r.settAccountId("2001");
        r.settEntityKey("ct_tgtbill");
        r.settBillId(tBillId);
        return r;
    }

    @Test
    public void storesRoutesOnceAndFindsThemByTenantFormAndBill() {
        CtSyncRouteArgs args = new CtSyncRouteArgs();
        SyncRoute route = new SyncRoute();
        route.setStenantCode("tenanta");
        route.setsAccountId("1001");
        route.setsEntityKey("ct_srcbill");
        route.setTtenantCode("tenantb");
        route.settAccountId("2001");
        route.settEntityKey("ct_tgtbill");
        args.setSyncRoutes(Collections.singletonList(route));
        args.setBillRoutes(Arrays.asList(billRoute(11L, 21L), billRoute(12L, 22L)));
        HostSetup.runAs("tenantb", "2001", () -> {
            CtBotpRouteManage.addAllRoute(args);
            CtBotpRouteManage.addAllRoute(args);
            assertEquals(1, CtSyncRouteService.getSyncRouteUp("tenantb", "2001", "ct_tgtbill").size());
            assertTrue(CtSyncRouteService.getSyncRouteUp("tenantb", "2001", "ct_srcbill").isEmpty());

            List<SyncRoute> down = CtBotpRouteManage.getBillSyncRouteDown("tenanta", "1001", "ct_srcbill", Arrays.asList(11L, 12L, 13L));
            assertEquals(1, down.size());
            assertEquals("tenantb", down.get(0).getTtenantCode());
            assertEquals(Arrays.asList(21L, 22L), ((SyncBillRoute) down.get(0)).gettBillIds());

            List<SyncRoute> up = CtBotpRouteManage.getBillSyncRouteUpBatch(Collections.singletonMap(
                new CtBFTable("tenantb", "2001", "ct_tgtbill"), Collections.singletonList(22L)));
            assertEquals(Collections.singletonList(12L), ((SyncBillRoute) up.get(0)).getsBillIds());
            assertTrue(CtBotpRouteManage.getBillSyncRouteDown("tenanta", "1001", "ct_tgtbill", Arrays.asList(11L)).isEmpty());
            return null;
        });
    }
}
