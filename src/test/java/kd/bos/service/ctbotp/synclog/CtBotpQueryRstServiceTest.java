/*
 * Checks the sync result service on both sides of a push: reading target logs by unique key,
 * applying callback results to source logs, and posting callback results to the source tenant's
 * gateway. Logs are written directly through SSyncLogService or TSyncLogService inside
 * HostSetup.runAs. They are then read back through CtSyncLogServiceHelper or through the service's
 * own result object.
 */
package kd.bos.service.ctbotp.synclog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

import kd.bos.ctbotp.sync.SSyncLogService;
import kd.bos.ctbotp.sync.TSyncLogService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.apiparam.CtQuerySyncResultReq;
import kd.bos.entity.ctbotp.apiparam.CtUpateSyncResultReq;
import kd.bos.entity.ctbotp.result.CtSyncLogResultItem;
import kd.bos.entity.ctbotp.result.CtUpSyncLogResultItem;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.host.HostGateway;
import kd.bos.host.HostSetup;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtSyncLogServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CtBotpQueryRstServiceTest {

    /**
     * Builds a log with only key, source bill, status and description, enough for the result
     * lookups below.
     */
    private static SyncLog log(String uniqueKey, String status, String desc) {
        SyncLog log = new SyncLog();
        log.setUniqueKey(uniqueKey);
        log.setSbillId(1L);
        log.setSbillNo("SRC-1");
        log.setStatus(status);
        log.setDesc(desc);
        return log;
    }

    /**
     * Builds a callback item that reports target bill 9 with number TGT-9, used to see which
     * fields reach the source log.
     */
    private static CtUpSyncLogResultItem item(String uniqueKey, String status, String desc) {
        CtUpSyncLogResultItem item = new CtUpSyncLogResultItem();
        item.setUniqueKey(uniqueKey);
        item.setStatus(status);
        item.setDesc(desc);
        item.setTbillId(9L);
        item.setTbillNo("TGT-9");
        return item;
    }

    @Test
    public void targetResultsAreReadByUniqueKey() {
        List<CtSyncLogResultItem> items = HostSetup.runAs("tenantb", "2001", () -> {
            TSyncLogService.create().addSyncLogs(Arrays.asList(log("q1", "S", null), log("q2", "F", "失败")));
            CtQuerySyncResultReq req = new CtQuerySyncResultReq();
            // q2 exists and none does not, so one item comes back; q1 is stored but not asked for.
            req.setUniqueKeys(Arrays.asList("q2", "none"));
            return CtBotpQueryRstService.getCtSyncLogResult(req).getCtSyncResultItems();
        });
        assertEquals(1, items.size());
        assertEquals("F", items.get(0).getStatus());
        assertEquals("失败", items.get(0).getDesc());
    }

    @Test
    public void callbackResultsUpdateOnlyTheirFieldsOfTheSourceLogs() {
        SyncLog done = HostSetup.runAs("tenanta", "1001", () -> {
            SSyncLogService.create().addSyncLogs(Arrays.asList(log("u1", "A", "同步中"), log("u2", "A", null)));
            CtUpateSyncResultReq req = new CtUpateSyncResultReq();
            // Three items: one for u1 with no description, one for an unknown key that must be
            // skipped, and one for u2 with a new description.
            req.setCtUpSyncLogResultItems(Arrays.asList(item("u1", "S", null), item("none", "S", null), item("u2", "G", "提交失败")));
            CtBotpQueryRstService.upSSyncLogResultForCallBack(req);
            return CtSyncLogServiceHelper.getSSyncLogsByUniqueKeys(Collections.singletonList("u1")).get(0);
        });
        // u1 takes the new status and target number, keeps its own description because the item's
        // is null, and keeps its source number.
        assertEquals("S", done.getStatus());
        assertEquals("TGT-9", done.getTbillNo());
        assertEquals("同步中", done.getDesc());
        assertEquals("SRC-1", done.getSbillNo());
        SyncLog failed = HostSetup.runAs("tenanta", "1001",
            () -> CtSyncLogServiceHelper.getSSyncLogsByUniqueKeys(Collections.singletonList("u2")).get(0));
        // u2's description is replaced because the item carries one.
        assertEquals("提交失败", failed.getDesc());
    }

    /** The results are posted to the source tenant's update API, here a listener standing in for tenantb's gateway. */
    @Test
    public void asyncCallbackPostsTheItemsOnlyWhenTenantAndItemsAreGiven() throws Exception {
        HostGateway.start(0);
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port and backlog 0 uses its default; the handler
        // records the path and body of each request and answers with a success JSON.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"status\":true,\"errorCode\":\"0\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Loads tenantb's tenant record so its url can point at the local listener and be restored
        // afterwards.
        DynamicObject tenantb = HostSetup.runAs("tenanta", "1001",
            () -> BusinessDataServiceHelper.loadSingle("ctsy_tenant", new QFilter("tenantid", "=", "tenantb").toArray()));
        String url = tenantb.getString("url");
        try {
            HostSetup.runAs("tenanta", "1001", () -> {
                tenantb.set("url", "http://127.0.0.1:" + server.getAddress().getPort());
                SaveServiceHelper.update(tenantb);
                // Empty items or a null tenant must send nothing; only the third call, with a
                // tenant and one item, may post.
                CtAsyncUpSSyncLogService.callBackUpdateSyncLogs(Collections.emptyList(), "tenantb", "2001");
                CtAsyncUpSSyncLogService.callBackUpdateSyncLogs(Collections.singletonList(item("x0", "S", null)), null, "2001");
                CtAsyncUpSSyncLogService.callBackUpdateSyncLogs(Collections.singletonList(item("x1", "S", null)), "tenantb", "2001");
                return null;
            });
            // Waits up to ten seconds for the asynchronous post and splits it into path and body.
            String[] posted = bodies.poll(10, TimeUnit.SECONDS).split(" ", 2);
            assertEquals("/kapi/v2/bos/ctbotp/updateSSyncResult", posted[0]);
            assertEquals("x1", JSON.parseObject(posted[1], CtUpateSyncResultReq.class).getCtUpSyncLogResultItems().get(0).getUniqueKey());
            // No second request arrives within a short wait, so the first two calls posted
            // nothing.
            assertNull(bodies.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            // Restores the saved url on tenantb's record and stops the listener, even when an
            // assertion failed.
            tenantb.set("url", url);
            HostSetup.runAs("tenanta", "1001", () -> {
                SaveServiceHelper.update(tenantb);
                return null;
            });
            server.stop(0);
        }
    }
}
