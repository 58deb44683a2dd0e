/*
 * Checks the two log queries used by the cross-tenant log view: time-window queries with filters
 * and a count, and bill status lookups by id or number. Five source logs are stored once under
 * tenanta before the tests run.
 */
package kd.bos.service.ctbotp.synclog;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.ctbotp.sync.SSyncLogService;
import kd.bos.ctlog.dto.CtBillStatusQueryArgs;
import kd.bos.ctlog.dto.CtLogQueryArgs;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.host.HostSetup;

public class CtSyncLogQueryForCtLogTest {

    /** Source logs of bills 501–504 of ct_srcbill and 505 of ct_tgtbill, created on days 1–5 of March 2026. */
    @BeforeClass
    public static void storeLogs() {
        List<SyncLog> logs = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            SyncLog log = new SyncLog();
            log.setSbillId(500L + i);
            log.setSbillNo("NO-" + i);
            // Bill 505 belongs to ct_tgtbill, so filters on ct_srcbill must leave it out.
            log.setsEntityKey(i == 5 ? "ct_tgtbill" : "ct_srcbill");
            // Each log is created one day after the one before, at the same hour, so newer logs
            // have higher bill ids.
            log.setCreateTime(java.sql.Timestamp.valueOf("2026-03-0" + i + " 10:00:00"));
            logs.add(log);
        }
        HostSetup.runAs("tenanta", "1001", () -> {
            SSyncLogService.create().addSyncLogs(logs);
            return null;
        });
    }

    private static List<Long> billIds(List<SyncLog> logs) {
        return logs.stream().map(SyncLog::getSbillId).collect(Collectors.toList());
    }

    @Test
    public void filtersByWindowBillAndFormNewestFirstUpToTheCount() {
        CtLogQueryArgs args = new CtLogQueryArgs();
        args.setQueryStartTime("2026-03-01 10:00:00");
        args.setQueryEndTime("2026-03-05 12:00:00");
        args.setBillNumber("ct_srcbill");
        args.setQueryNum(2);
        // Of ct_srcbill's logs, 502 to 504 fall inside the window while 501 sits on its start;
        // newest first and capped at 2, that gives 504 and 503.
        assertEquals(Arrays.asList(504L, 503L), billIds(HostSetup.runAs("tenanta", "1001", () -> CtSyncLogQueryForCtLog.queryCtLog(args))));

        args.setQueryNum(10);
        // The count is raised so that only the bill number filter narrows the result, down to 502.
        args.setBillNo("NO-2");
        assertEquals(Arrays.asList(502L), billIds(HostSetup.runAs("tenanta", "1001", () -> CtSyncLogQueryForCtLog.queryCtLog(args))));
        args.setBillNo(null);
        args.setBillId("501"); // created exactly at the start time: outside the window
        assertEquals(0, HostSetup.runAs("tenanta", "1001", () -> CtSyncLogQueryForCtLog.queryCtLog(args)).size());
    }

    @Test
    public void billStatusByIdsOrElseByNumbers() {
        CtBillStatusQueryArgs args = new CtBillStatusQueryArgs();
        args.setBillNumber("ct_srcbill");
        args.setBillNos(Arrays.asList("NO-1", "NO-5"));
        // NO-5 belongs to ct_tgtbill, so the number lookup on ct_srcbill returns only 501.
        assertEquals(Arrays.asList(501L), billIds(HostSetup.runAs("tenanta", "1001", () -> CtSyncLogQueryForCtLog.queryBillStatus(args))));
        // With both ids and numbers set, the ids decide: 503 and 504 come back and the numbers are
        // ignored.
        args.setBillIds(Arrays.asList(503L, 504L));
        assertEquals(Arrays.asList(503L, 504L), billIds(HostSetup.runAs("tenanta", "1001", () -> CtSyncLogQueryForCtLog.queryBillStatus(args))));
    }
}
