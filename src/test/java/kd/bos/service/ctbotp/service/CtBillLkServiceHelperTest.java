/*
 * Checks the link store and the link queries built on it, using one chain of bills and entry rows
 * stored once before the tests run. CtBillLkServiceHelper.addCtBillLinks writes the links and
 * CtBotpRouteManage.addAllRoute writes the bill routes. The tests then read the chain downward and
 * upward, at bill level and at entry level, as flat rows, as node trees and through the API-facing
 * variants. Every call runs as tenanta with account 1001 through asA, and the level limit test
 * sets and clears a host system property around its calls.
 */
package kd.bos.service.ctbotp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.entity.ctbotp.apiparam.CtEntryLkDownReq;
import kd.bos.entity.ctbotp.apiparam.CtEntityEntryInfo;
import kd.bos.entity.ctbotp.apiparam.CtLkDownQueryReq;
import kd.bos.entity.ctbotp.apiparam.CtQueryDownEntryLkReq;
import kd.bos.entity.ctbotp.apiparam.CtSyncRouteArgs;
import kd.bos.entity.ctbotp.apiresponse.CtBillEntryLkRes;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkDownRes;
import kd.bos.entity.ctbotp.link.CtAddLinkArgs;
import kd.bos.entity.ctbotp.link.CtBillEntryLk;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtBillSyncRoute;
import kd.bos.entity.ctbotp.link.CtEntryLkDownQueryArgs;
import kd.bos.entity.ctbotp.link.CtEntryLkUpQueryArgs;
import kd.bos.entity.ctbotp.link.CtQueryUpEntryLkArgs;
import kd.bos.entity.ctbotp.runtime.CtBFRow;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkDownNode;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkUpNode;
import kd.bos.host.HostSetup;
import kd.bos.service.ctbotp.save.lk.CtBotpRouteManage;

/**
 * Links a → b → c, all in tenanta: a is ct_srcbill 1 (entry rows 11, 12), b is ct_tgtbill 2 (rows 21, 22),
 * c is ct_tgtbill 3 (row 31); entry links a11→b21, a12→b22, b21→c31, with their bill routes.
 */
public class CtBillLkServiceHelperTest {

    private static final String A = "ct_srcbill";
    private static final String B = "ct_tgtbill";
    private static final String E = "entryentity";

    /**
     * Runs the work as tenanta with account 1001 and returns its result, so each query sees the
     * same tenant the links were stored under.
     */
    private static <T> T asA(Supplier<T> work) {
        return HostSetup.runAs("tenanta", "1001", work);
    }

    /**
     * Builds a bill-level link from a bill of the given source form to a ct_tgtbill bill, both
     * sides in tenanta with account 1001.
     */
    private static CtBillLk billLk(String sEntity, long sBill, long tBill) {
        CtBillLk lk = new CtBillLk();
        lk.setsTenantCode("tenanta");
        lk.setsAccountId("1001");
        lk.setsEntityKey(sEntity);
        lk.setSBillId(sBill);
        lk.settTenantCode("tenanta");
        lk.settAccountId("1001");
        lk.settEntityKey(B);
        lk.setTBillId(tBill);
        return lk;
    }

    /**
     * Builds an entry-level link from one row of the source form's entryentity to one row of
     * ct_tgtbill's entryentity, with bill ids and row ids for both sides.
     */
    private static CtBillEntryLk entryLk(String sEntity, long sBill, long sId, long tBill, long tId) {
        CtBillEntryLk lk = new CtBillEntryLk();
        lk.setsTenantCode("tenanta");
        lk.setsAccountId("1001");
        lk.setsEntityKey(sEntity);
        lk.setsEntryKey(E);
        lk.setsBillId(sBill);
        lk.setsId(sId);
        lk.settEntityKey(B);
        lk.settEntryKey(E);
        lk.settBillId(tBill);
        lk.settId(tId);
        return lk;
    }

    /**
     * Builds the bill route matching a bill link with the same source and target; the chain stores
     * one route per bill link.
     */
    private static CtBillSyncRoute route(String sEntity, long sBill, long tBill) {
        CtBillSyncRoute r = new CtBillSyncRoute();
        r.setStenantCode("tenanta");
        r.setsAccountId("1001");
        r.setsEntityKey(sEntity);
        r.setsBillId(sBill);
        r.setTtenantCode("tenanta");
        r.settAccountId("1001");
        r.settEntityKey(B);
        r.settBillId(tBill);
        return r;
    }

    /**
     * Kept as a field because addedLinksAreStoredOnce writes the same links a second time.
     */
    private static final CtAddLinkArgs LINKS = new CtAddLinkArgs();

    @BeforeClass
    public static void storeChain() {
        // Two bill links and three entry links; in the second bill link and the third entry link,
        // B is the source form as well as the target.
        LINKS.setCtBillLks(Arrays.asList(billLk(A, 1L, 2L), billLk(B, 2L, 3L)));
        LINKS.setCtBillEntryLks(Arrays.asList(entryLk(A, 1L, 11L, 2L, 21L), entryLk(A, 1L, 12L, 2L, 22L), entryLk(B, 2L, 21L, 3L, 31L)));
        CtSyncRouteArgs routes = new CtSyncRouteArgs();
        routes.setBillRoutes(Arrays.asList(route(A, 1L, 2L), route(B, 2L, 3L)));
        asA(() -> {
            CtBillLkServiceHelper.addCtBillLinks(LINKS);
            CtBotpRouteManage.addAllRoute(routes);
            return null;
        });
    }

    /**
     * Picks the source form from the bill id: 1 is the ct_srcbill bill, and any other id is
     * treated as ct_tgtbill, which also covers the unlinked id 99.
     */
    private static CtLkDownQueryReq billDownReq(long billId, boolean onlyDirt, int level) {
        CtLkDownQueryReq req = new CtLkDownQueryReq();
        req.setsTenantCode("tenanta");
        req.setsAccountId("1001");
        req.setsEntityKey(billId == 1L ? A : B);
        req.setsBillIds(Collections.singletonList(billId));
        req.setOnlyDirtTarget(onlyDirt);
        req.setLevel(level);
        return req;
    }

    /**
     * Same form choice as billDownReq, for an entry-level downward query limited to the given row
     * ids of entryentity.
     */
    private static CtEntryLkDownQueryArgs entryDownArgs(long billId, Long... entryIds) {
        CtEntryLkDownQueryArgs args = new CtEntryLkDownQueryArgs();
        args.setsTenantCode("tenanta");
        args.setsAccountId("1001");
        args.setsMainEntityKey(billId == 1L ? A : B);
        args.setsEntryKey(E);
        args.setsBillIds(Collections.singletonList(billId));
        args.setsEntryIds(Arrays.asList(entryIds));
        return args;
    }

    @Test
    public void addedLinksAreStoredOnce() {
        asA(() -> {
            // Adding the links a second time must not create duplicates; the later check still
            // expects exactly two entry links up to bill 2.
            CtBillLkServiceHelper.addCtBillLinks(LINKS);
            return null;
        });
        // Bill 2 has a link from bill 1 while 99 has none; the answer map carries false for 99
        // rather than leaving it out.
        Map<Long, Boolean> has = asA(() -> CtBillLkServiceHelper.hasCtBillLksUp("tenanta", "1001", B, Arrays.asList(2L, 99L)));
        assertEquals(Boolean.TRUE, has.get(2L));
        assertEquals(Boolean.FALSE, has.get(99L));
        CtQueryUpEntryLkArgs up = new CtQueryUpEntryLkArgs();
        up.settEntityKey(B);
        up.settEntryKey(E);
        up.settBillIds(new HashSet<>(Arrays.asList(2L)));
        List<CtBillEntryLkRes> rows = asA(() -> CtBillEntryLkServiceHelper.getDirtUpEntryLk(up));
        // Two rows because bill 2's rows 21 and 22 each have one source row; duplicates from the
        // second add would make this four.
        assertEquals(2, rows.size());
        assertEquals("tenanta", rows.get(0).gettTenantCode());
    }

    @Test
    public void billQueriesFollowTheChainAndNameTheEntities() {
        // With 0 as the last argument both hops come back, 1→2 and 2→3: the first row names the
        // source form and the second row's target is bill 3.
        List<CtBFRow> down = asA(() -> CtBillLkQueryService.loadBillLinkDownRowsFull("tenanta", "1001", A, new Long[] {1L}, 0));
        assertEquals(2, down.size());
        assertEquals("跨租户源单", down.get(0).getSId().getMainEntityName());
        assertEquals("跨租户目标单", down.get(1).getId().getMainEntityName());
        assertEquals(Long.valueOf(3L), down.get(1).getId().getBillId());
        // Walking up from bill 3 gives its direct source, bill 2, first and then bill 1.
        List<CtBFRow> up = asA(() -> CtBillLkQueryService.loadBillLinkUpRowsFull("tenanta", "1001", B, new Long[] {3L}));
        assertEquals(Arrays.asList(2L, 1L), Arrays.asList(up.get(0).getSId().getBillId(), up.get(1).getSId().getBillId()));

        // With onlyDirt true and level 0, only the direct link 1→2 comes back, and the table info
        // carries the source form's name.
        CtBillLkDownRes direct = asA(() -> CtBillLkQueryService.loadBillLinkDownForApi(billDownReq(1L, true, 0)));
        assertEquals(1, direct.getCtBFRowList().size());
        assertEquals("跨租户源单", direct.getCtTableInfos().get(0).getName());

        // The node tree hangs bill 3 under bill 2 under bill 1, so two getChildren steps from the
        // node of bill 1 reach it.
        CtBFRowLinkDownNode a = asA(() -> CtBillLkServiceHelper.loadBillLinkDownNodes("tenanta", "1001", A, new Long[] {1L}, false)).get(1L);
        assertEquals(Long.valueOf(3L), a.getChildren().get(0).getChildren().get(0).getRowId().getBillId());
        // Mirror of the downward tree: two getParents steps from bill 3's node reach bill 1.
        CtBFRowLinkUpNode c = asA(() -> CtBillLkServiceHelper.loadBillLinkUpNodes("tenanta", "1001", B, new Long[] {3L}, false)).get(3L);
        assertEquals(Long.valueOf(1L), c.getParents().get(0).getParents().get(0).getRowId().getBillId());
    }

    @Test
    public void entryQueriesFollowTheChain() {
        // Rows 11 and 12 give three entry links in all: 11→21, 12→22 and 21→31.
        assertEquals(3, asA(() -> CtEntryLkQueryService.loadEntryLinkDownRowsFull(entryDownArgs(1L, 11L, 12L))).size());
        // Restricting to row 11 drops the 12→22 branch; row 31 sits two steps below it.
        List<CtBFRowLinkDownNode> a11 = asA(() -> CtBillLkServiceHelper.loadEntryLinkDownNodes(entryDownArgs(1L, 11L)));
        assertEquals(Long.valueOf(31L), a11.get(0).getChildren().get(0).getChildren().get(0).getRowId().getEntryId());

        CtEntryLkUpQueryArgs up = new CtEntryLkUpQueryArgs();
        up.settTenantCode("tenanta");
        up.settAccountId("1001");
        up.settMainEntityKey(B);
        up.settEntryKey(E);
        up.settBillIds(Collections.singletonList(3L));
        up.settEntryIds(Collections.singletonList(31L));
        List<CtBFRowLinkUpNode> c31 = asA(() -> CtBillLkServiceHelper.loadEntryLinkUpNodes(up));
        // Upward from row 31, the grandparent is row 11, the start of the chain.
        assertEquals(Long.valueOf(11L), c31.get(0).getParents().get(0).getParents().get(0).getRowId().getEntryId());

        CtQueryDownEntryLkReq direct = new CtQueryDownEntryLkReq();
        direct.setsTenantCode("tenanta");
        direct.setsAccountId("1001");
        direct.setsEntityKey(A);
        direct.setsEntryKey(E);
        direct.setsBillIds(new HashSet<>(Arrays.asList(1L)));
        direct.setsEntryIds(new HashSet<>(Arrays.asList(12L)));
        // The direct query for row 12 returns only its own link, to row 22.
        List<CtBillEntryLkRes> b22 = asA(() -> CtEntryLkForCtlkService.getDownEntryLkForApi(direct));
        assertEquals(1, b22.size());
        assertEquals(Long.valueOf(22L), b22.get(0).gettId());
    }

    @Test
    public void forApiQueriesStopPastTheLevelLimit() {
        CtEntryLkDownReq entryReq = new CtEntryLkDownReq();
        entryReq.setsTenantCode("tenanta");
        entryReq.setsAccountId("1001");
        entryReq.setCtEntityEntryInfos(Collections.singletonList(new CtEntityEntryInfo(A, E, Arrays.asList(1L), Arrays.asList(11L))));
        entryReq.setLevel(2);
        // Sets a look level limit of 2 through a host system property for this test only; finally
        // clears it so other tests do not see it.
        System.setProperty("host.customparam.KEY_CTBOTP_LOOK_LEVEL", "2");
        try {
            // Bill query at level 1 still returns both hops, while level 2, equal to the limit,
            // returns no rows at all.
            assertEquals(2, asA(() -> CtBillLkQueryService.loadBillLinkDownForApi(billDownReq(1L, false, 1))).getCtBFRowList().size());
            assertTrue(asA(() -> CtBillLkQueryService.loadBillLinkDownForApi(billDownReq(1L, false, 2))).getCtBFRowList().isEmpty());
            // Entry query follows the same rule: level 2 gives nothing and level 1 gives the two
            // links below row 11.
            assertTrue(asA(() -> CtEntryLkQueryService.loadEntryLinkDownRowsFullForApi(entryReq)).getCtBFRowList().isEmpty());
            entryReq.setLevel(1);
            assertEquals(2, asA(() -> CtEntryLkQueryService.loadEntryLinkDownRowsFullForApi(entryReq)).getCtBFRowList().size());
        } finally {
            System.clearProperty("host.customparam.KEY_CTBOTP_LOOK_LEVEL");
        }
    }

    @Test
    public void billWithoutLinksGivesEmptyAnswers() {
        // Bill 99 and entry row 991 have no links, so each call returns an empty collection rather
        // than null or an error; the upward call with true is checked the same way.
        assertTrue(asA(() -> CtBillLkServiceHelper.loadBillLinkDownNodes("tenanta", "1001", A, new Long[] {99L}, false)).isEmpty());
        assertTrue(asA(() -> CtBillLkServiceHelper.loadBillLinkUpNodes("tenanta", "1001", A, new Long[] {99L}, true)).isEmpty());
        assertTrue(asA(() -> CtBillLkQueryService.loadBillLinkDownForApi(billDownReq(99L, true, 0))).getCtBFRowList().isEmpty());
        assertTrue(asA(() -> CtEntryLkQueryService.loadEntryLinkDownRowsFull(entryDownArgs(99L, 991L))).isEmpty());
        assertTrue(asA(() -> CtBillLkServiceHelper.getDirtBillLkDown(billDownReq(99L, true, 0))).isEmpty());
    }
}
