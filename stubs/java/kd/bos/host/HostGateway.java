/*
 * Stand-in for the host platform's gateway: serves the module's open API over HTTP with the
 * JDK's HttpServer on 127.0.0.1 (port from host.properties, or -Dhost.port). The headers
 * tenantid and accountid choose the tenant; the RequestContext is set for the request and
 * cleared after.
 */
package kd.bos.host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.openapi.common.result.CustomApiResult;

public class HostGateway {

    private static HttpServer server;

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
        server.start();
        HostSetup.start(server.getAddress().getPort());
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String tenant = exchange.getRequestHeaders().getFirst("tenantid");
        String account = exchange.getRequestHeaders().getFirst("accountid");
        String answer;
        if (tenant == null || account == null) {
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
