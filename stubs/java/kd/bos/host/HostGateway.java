/*
 * Stand-in for the host platform's gateway: serves the module's open API over HTTP with the
 * JDK's HttpServer on 127.0.0.1 (port from host.properties, or -Dhost.port). The headers
 * tenantid and accountid choose the tenant; the RequestContext is set for the request and
 * cleared after. For direct HTTP callers it also answers /api/getAppToken.do (the app id and
 * secret of host.properties) and /api/login.do (a user of the tenant); the accessToken header
 * then chooses the tenant and account the token was issued for.
 */
package kd.bos.host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HostGateway {

    private static HttpServer server;

    private static final long TOKEN_MILLIS = 2 * 3600 * 1000L;

    /** Issued tokens: {tenant, account, expire time in millis}. */
    private static final Map<String, String[]> APP_TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, String[]> ACCESS_TOKENS = new ConcurrentHashMap<>();

    public static void main(String[] args) {
        int port = start(Integer.parseInt(HostSetup.property("port", "8090")));
        System.out.println("host gateway listening on http://" + HostSetup.property("host", "127.0.0.1") + ":" + port);
    }

    /** Starts the gateway (port 0: any free port) and the host; answers the port. */
    public static synchronized int start(int port) {
        if (server != null) {
            return server.getAddress().getPort();
        }
        try {
            server = HttpServer.create(new InetSocketAddress(HostSetup.property("host", "127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", HostGateway::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        HostSetup.start(server.getAddress().getPort());
        server.start();
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String tenant = exchange.getRequestHeaders().getFirst("tenantid");
        String account = exchange.getRequestHeaders().getFirst("accountid");
        String accessToken = exchange.getRequestHeaders().getFirst("accessToken");
        String[] issued = accessToken == null ? null : valid(ACCESS_TOKENS, accessToken);
        if (issued != null) {
            tenant = issued[0];
            account = issued[1];
        }
        String answer;
        if ("/api/getAppToken.do".equals(path)) {
            answer = appToken(JSON.parseObject(body.isEmpty() ? "{}" : body));
        } else if ("/api/login.do".equals(path)) {
            answer = login(JSON.parseObject(body.isEmpty() ? "{}" : body));
        } else if (accessToken != null && issued == null) {
            answer = ApiRouter.toJson(CustomApiResult.fail("401", "accessToken is invalid or expired"));
        } else if (tenant == null || account == null) {
            answer = ApiRouter.toJson(CustomApiResult.fail("401", "tenantid and accountid headers are required"));
        } else {
            answer = HostSetup.runAs(tenant, account, () -> ApiRouter.invoke(path, query, body));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String appToken(JSONObject req) {
        String tenant = req.getString("tenantid");
        String account = req.getString("accountId");
        boolean known = HostSetup.tenants().stream().anyMatch(t -> t[0].equals(tenant) && t[1].equals(account));
        if (!known || !HostSetup.property("appid", "").equals(req.getString("appId"))
            || !HostSetup.property("appsecret", "").equals(req.getString("appSecuret"))) {
            return ApiRouter.toJson(CustomApiResult.fail("401", "app id, secret or tenant is wrong"));
        }
        return issue(APP_TOKENS, "app_token", tenant, account);
    }

    private static String login(JSONObject req) {
        String tenant = req.getString("tenantid");
        String account = req.getString("accountId");
        String[] app = valid(APP_TOKENS, String.valueOf(req.getString("apptoken")));
        String userField = "UserName".equals(req.getString("usertype")) ? "username" : "phone";
        DynamicObject user = app == null || !app[0].equals(tenant) || !app[1].equals(account) ? null
            : HostSetup.runAs(tenant, account, () -> BusinessDataServiceHelper.loadSingle("bos_user",
                new QFilter[] {new QFilter(userField, "=", req.getString("user")), new QFilter("enable", "=", "1")}));
        if (user == null) {
            JSONObject fail = new JSONObject();
            fail.put("status", false);
            fail.put("errorCode", "401");
            fail.put("errorMsg", "login failed: app token or user is wrong");
            return fail.toJSONString();
        }
        return issue(ACCESS_TOKENS, "access_token", tenant, account);
    }

    private static String issue(Map<String, String[]> tokens, String name, String tenant, String account) {
        String token = UUID.randomUUID().toString();
        long expire = System.currentTimeMillis() + TOKEN_MILLIS;
        tokens.put(token, new String[] {tenant, account, String.valueOf(expire)});
        JSONObject data = new JSONObject();
        data.put(name, token);
        data.put("expire_time", expire);
        return ApiRouter.toJson(CustomApiResult.success(data));
    }

    private static String[] valid(Map<String, String[]> tokens, String token) {
        String[] issued = tokens.get(token);
        return issued != null && Long.parseLong(issued[2]) > System.currentTimeMillis() ? issued : null;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
