/*
 * Stand-in for the host platform's request context: a plain per-thread holder of the tenant,
 * account, user and language that the host's gateway sets for each request.
 */
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String tenantId;
    private String tenantCode;
    private String accountId;
    private String userId = "1";
    private String lang = "zh_CN";
    private String traceId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext ctx) {
        CURRENT.set(ctx);
    }

    public static void remove() {
        CURRENT.remove();
    }

    public RequestContext copy() {
        RequestContext c = new RequestContext();
        c.tenantId = tenantId;
        c.tenantCode = tenantCode;
        c.accountId = accountId;
        c.userId = userId;
        c.lang = lang;
        c.traceId = traceId;
        return c;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserId() {
        return userId;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    public String getLang() {
        return lang;
    }

    public String getTraceId() {
        return traceId;
    }
}
