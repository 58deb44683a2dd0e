/*
 * Stand-in for the host platform's tenant dispatch: calls an API of another tenant over HTTP at
 * the gateway address in that tenant's ctsy_tenant row (field url), with the target's tenantid
 * and accountid headers. The target gateway runs every call as its default user, so the user
 * arguments change nothing here.
 */
package kd.bos.servicehelper.ctsy;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.HttpClientUtils;

public class CtsyApiDispatchServiceHelper {

    private static final int TIMEOUT = 120000;

    /** Posts the body as JSON; answers the parsed reply. */
    public static Object invokeWebApi(String tenantId, String accountId, String apiUrl, Map<String, Object> body) {
        return parse(post(tenantId, accountId, apiUrl, JSON.toJSONString(body)));
    }

    public static Object invokeWebApi(String tenantId, String accountId, String apiUrl, Map<String, Object> body,
            boolean useDefaultUser) {
        return invokeWebApi(tenantId, accountId, apiUrl, body);
    }

    public static Object invokeWebApi(String tenantId, String accountId, String apiUrl, Map<String, Object> body,
            boolean useDefaultUser, Long userId) {
        return invokeWebApi(tenantId, accountId, apiUrl, body);
    }

    /** Gets with the path and query parameters as the query; answers the parsed reply. */
    public static Object invokeWebApi(String tenantId, String accountId, String apiUrl, Map<String, Object> headers,
            Map<String, Object> pathParams, Map<String, Object> queryParams) {
        Map<String, Object> query = new HashMap<>(pathParams);
        query.putAll(queryParams);
        Map<String, String> header = headers(tenantId, accountId);
        headers.forEach((k, v) -> header.put(k, String.valueOf(v)));
        String url = url(tenantId, accountId, apiUrl);
        try {
            return parse(HttpClientUtils.get(url, header, query, TIMEOUT, TIMEOUT));
        } catch (Exception e) {
            throw new KDBizException("调用租户" + tenantId + "的接口失败：" + e.getMessage());
        }
    }

    /** Gets with the parameters as the query; answers the reply text. */
    public static String get(String tenantId, String accountId, String apiUrl, Map<String, Object> query) {
        String url = url(tenantId, accountId, apiUrl);
        try {
            return HttpClientUtils.get(url, headers(tenantId, accountId), query, TIMEOUT, TIMEOUT);
        } catch (Exception e) {
            throw new KDBizException("调用租户" + tenantId + "的接口失败：" + e.getMessage());
        }
    }

    /** Posts the JSON text; answers the reply text. */
    public static String post(String tenantId, String accountId, String apiUrl, String body) {
        String url = url(tenantId, accountId, apiUrl);
        try {
            return HttpClientUtils.postjson(url, headers(tenantId, accountId), body, TIMEOUT, TIMEOUT);
        } catch (Exception e) {
            throw new KDBizException("调用租户" + tenantId + "的接口失败：" + e.getMessage());
        }
    }

    public static String post(String tenantId, String accountId, String apiUrl, String body, boolean useDefaultUser) {
        return post(tenantId, accountId, apiUrl, body);
    }

    public static String post(String tenantId, String accountId, String apiUrl, String body, boolean useDefaultUser,
            Long userId) {
        return post(tenantId, accountId, apiUrl, body);
    }

    private static String url(String tenantId, String accountId, String apiUrl) {
        DynamicObject tenant = BusinessDataServiceHelper.loadSingle("ctsy_tenant", new QFilter[] {
            new QFilter("tenantid", "=", tenantId), new QFilter("accountid", "=", accountId), new QFilter("enable", "=", "1")});
        if (tenant == null) {
            throw new KDBizException("租户未登记：" + tenantId + "/" + accountId);
        }
        return tenant.getString("url").replaceAll("/+$", "") + "/kapi/" + apiUrl.replaceFirst("^/+", "");
    }

    private static Map<String, String> headers(String tenantId, String accountId) {
        Map<String, String> header = new HashMap<>();
        header.put("tenantid", tenantId);
        header.put("accountid", accountId);
        return header;
    }

    private static Object parse(String answer) {
        return answer == null || answer.trim().isEmpty() ? null : JSON.parse(answer);
    }
}
