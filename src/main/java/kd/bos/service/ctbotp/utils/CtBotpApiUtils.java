/*
 * Sends API calls from the current request to a tenant and data center described by a tenant
 * record, and returns the replies as JSON strings or typed results. A target equal to the
 * request's own tenant and account goes through the local OpenApiSdkUtil. Other targets go through
 * CtsyApiDispatchServiceHelper, as a web API or a compatible post, depending on the custom
 * parameter KEY_CTBOTP_USE_WEBAPI. Some targets instead use direct HTTP to "<base>/kapi/<api>",
 * which needs an access token. getAccessToken(DynamicObject) reuses a cached token or logs in and
 * caches the login data. processErrorMessage turns failed replies into KDBizException and evicts
 * the cached token on a 401.
 */
package kd.bos.service.ctbotp.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.api.Probe;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.ctbotp.apiresponse.CtBotpApiRes;
import kd.bos.entity.ctbotp.apiresponse.CtBotpApiResult;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.form.auditlog.TokenResult;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.openapi.common.util.OpenApiSdkUtil;
import kd.bos.param.impl.ParameterReaderServiceImpl;
import kd.bos.service.ctbotp.openapi.param.CtAttachmentDownloadArgs;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CtCustomParamsUtil;
import kd.bos.util.HttpClientUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 跨租户ErpApi对接工具类
 */
public class CtBotpApiUtils {
    /**
     * Name of a boolean custom parameter read by getUserByRequestContext; an absent value counts
     * as false.
     */
    private static final String CTBOTP_API_USER_PARAM_KEY = "ctbotpGetUserByRequestContext";
    /**
     * Custom parameter whose value, when present, replaces the default timeout in
     * getConnectionTimeout; it must parse as an int.
     */
    private static final String CONNECTION_TIMEOUT = "CTBOTP_OPENAPI_CONNECTION_TIMEOUT";

    /**
     * Resource project passed to ResManager.loadKDString for every user-facing message in this
     * class.
     */
    private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";
    private static Log log = LogFactory.getLog(CtBotpApiUtils.class);

    /**
     * Default timeout in milliseconds, read once at class load from the system property
     * httpclient.connectionTimeout, else 120000. It is used for both the connect and the read
     * timeout when the custom parameter is missing.
     */
    private static int ctbotp_connectionTimeout = Integer.getInteger("httpclient.connectionTimeout", 120000);

    /**
     * Path of the app-token request; it is appended to the bare base URL, not to the "/kapi/"
     * prefix used for business APIs.
     */
    private static String TOKEN_URL = "/api/getAppToken.do";
    /**
     * Login path; the current locale string is appended directly after "language=".
     */
    private static final String LOGIN_URL = "/api/login.do?language=";
    private static String format = "yyyy-MM-dd HH:mm:ss";

    /**
     * Serves both as the distributed cache region name and as the type suffix built by
     * buildCacheType.
     */
    private static final String CT_ACCESSTOKEN = "CtAccessToken";
    /**
     * Compared with the request URI scheme to decide whether downloadForOpenApi uses the HTTPS
     * client wrapper.
     */
    private static String SCHEME_HTTPS = "https";
    /**
     * Attachment file service that stores downloaded file content; the path it returns becomes the
     * success payload of a download.
     */
    private static FileService attachmentFileService = FileServiceFactory.getAttachmentFileService();

    public static String get(String tenantCode, String accountId, CtApiUrlEnum ctBotpApi, Map<String, Object> queryParam) {
        // 判断是否启用统一api
        Boolean isUseWebApi = CtCustomParamsUtil.getCustomParamsParam("KEY_CTBOTP_USE_WEBAPI");
        // The local-tenant check wins, so the web-API flag only matters when the target tenant
        // code or account id differs from the request context.
        boolean currentTenant = currentTenant(tenantCode, accountId);
        if(currentTenant){
            // Local call with the query map as parameters; processErrorMessage throws when the
            // status is false, otherwise the whole OpenApiResult is serialized.
            OpenApiResult openApiResult = OpenApiSdkUtil.invoke(ctBotpApi.getUrl(),queryParam);
            processErrorMessage(openApiResult);
            return SerializationUtils.toJsonString(openApiResult);
        }

        if (isUseWebApi) {
            // One empty map fills both extra arguments of invokeWebApi ahead of queryParam.
            Map<String, Object> map = new HashMap<>(16);
            Object obj = CtsyApiDispatchServiceHelper.invokeWebApi(tenantCode, accountId, ctBotpApi.getUrl(), map, map, queryParam);
            // A null reply is reported as empty content; a non-null reply is serialized as it
            // stands, without the status check used on the local path.
            if (obj == null) {
                throw new KDBizException(ResManager.loadKDString("api接口返回内容为空。", "CtBotpApiUtils_7", BOS_MSERVICE_CTBOTP));
            }
            return SerializationUtils.toJsonString(obj);
        } else {
            // 云之间调用兼容统一平台api
            return CtsyApiDispatchServiceHelper.get(tenantCode, accountId, ctBotpApi.getUrl(), queryParam);
        }
    }

    /**
     * The same configured timeout is used for both the connect and the read timeout.
     */
    public static String get(String tenantCode, String accountId, String apiUrl, Map<String, Object> body) {
        return get(tenantCode, accountId, apiUrl, body, getConnectionTimeout(), getConnectionTimeout());
    }

    public static String post(String tenantCode, String accountId, CtApiUrlEnum ctBotpApi, String body) {
        // 判断是否启用统一api
        Boolean isUseWebApi = CtCustomParamsUtil.getCustomParamsParam("KEY_CTBOTP_USE_WEBAPI");
        // Same routing as get. The JSON body is parsed into a Map for the local and web-API calls
        // but passed as the raw string to the compatible post.
        boolean currentTenant = currentTenant(tenantCode, accountId);
        if(currentTenant){
            OpenApiResult openApiResult = OpenApiSdkUtil.invoke(ctBotpApi.getUrl(),SerializationUtils.fromJsonString(body,Map.class));
            processErrorMessage(openApiResult);
            return SerializationUtils.toJsonString(openApiResult);
        }
        if (isUseWebApi) {
            Object obj = CtsyApiDispatchServiceHelper.invokeWebApi(tenantCode, accountId, ctBotpApi.getUrl(), SerializationUtils.fromJsonString(body, Map.class));
            if (obj == null) {
                throw new KDBizException(ResManager.loadKDString("api接口返回内容为空。", "CtBotpApiUtils_7", BOS_MSERVICE_CTBOTP));
            }
            return SerializationUtils.toJsonString(obj);
        } else {
            // 云之间调用兼容统一平台api
            return CtsyApiDispatchServiceHelper.post(tenantCode, accountId, ctBotpApi.getUrl(), body);
        }
    }

    public static String post(String tenantCode, String accountId, CtApiUrlEnum ctBotpApi, String body,Long userId) {
        // Body is already a String, so serializing it logs it as a quoted JSON string.
        log.info("tenantCode:{},accountId:{},api:{},param body:{}",tenantCode,accountId,ctBotpApi.getUrl(),SerializationUtils.toJsonString(body));
        // 判断是否启用统一api
        Boolean isUseWebApi = CtCustomParamsUtil.getCustomParamsParam("KEY_CTBOTP_USE_WEBAPI");
        boolean currentTenant = currentTenant(tenantCode, accountId);
        // userId only reaches the remote paths, together with the flag false; the local SDK call
        // ignores it.
        if(currentTenant){
            OpenApiResult openApiResult = OpenApiSdkUtil.invoke(ctBotpApi.getUrl(),SerializationUtils.fromJsonString(body,Map.class));
            processErrorMessage(openApiResult);
            return SerializationUtils.toJsonString(openApiResult);
        }
        if (isUseWebApi) {
            Object obj = CtsyApiDispatchServiceHelper.invokeWebApi(tenantCode, accountId, ctBotpApi.getUrl(), SerializationUtils.fromJsonString(body, Map.class),false,userId);
            if (obj == null) {
                throw new KDBizException(ResManager.loadKDString("api接口返回内容为空。", "CtBotpApiUtils_7", BOS_MSERVICE_CTBOTP));
            }
            return SerializationUtils.toJsonString(obj);
        } else {
            // 云之间调用兼容统一平台api
            return CtsyApiDispatchServiceHelper.post(tenantCode, accountId, ctBotpApi.getUrl(), body,false,userId);
        }
    }

    public static String postUserDefaultUser(String tenantCode, String accountId, CtApiUrlEnum ctBotpApi, String body) {
        // 判断是否启用统一api
        Boolean isUseWebApi = CtCustomParamsUtil.getCustomParamsParam("KEY_CTBOTP_USE_WEBAPI");
        // Differs from the plain post only by passing true as the extra flag to both dispatch
        // helpers; the local call is identical.
        boolean currentTenant =currentTenant(tenantCode, accountId);
        if(currentTenant){
            OpenApiResult openApiResult = OpenApiSdkUtil.invoke(ctBotpApi.getUrl(),SerializationUtils.fromJsonString(body,Map.class));
            processErrorMessage(openApiResult);
            return SerializationUtils.toJsonString(openApiResult);
        }
        if (isUseWebApi) {
            Object obj = CtsyApiDispatchServiceHelper.invokeWebApi(tenantCode, accountId, ctBotpApi.getUrl(), SerializationUtils.fromJsonString(body, Map.class),true);
            if (obj == null) {
                throw new KDBizException(ResManager.loadKDString("api接口返回内容为空。", "CtBotpApiUtils_7", BOS_MSERVICE_CTBOTP));
            }
            return SerializationUtils.toJsonString(obj);
        } else {
            // 云之间调用兼容统一平台api
            return CtsyApiDispatchServiceHelper.post(tenantCode, accountId, ctBotpApi.getUrl(), body,true);
        }
    }

    public static CtBotpApiResult<CtBotpApiRes> ctBotpPost(String tenantCode, String accountId, CtApiUrlEnum ctApiUrlEnum, String body) {
        // Uses the configured timeout for both connect and read.
        return ctBotpPost(tenantCode, accountId, ctApiUrlEnum, body, getConnectionTimeout(), getConnectionTimeout());
    }

    /**
     * 标准apicenter api调用
     */
    public static String post(String tenantCode, String accountId, String apiUrl, String body) {
        // Uses the configured timeout for both connect and read.
        return post(tenantCode, accountId, apiUrl, body, getConnectionTimeout(), getConnectionTimeout());
    }

    public static String postForDownloadFile(String tenantCode, String accountId, CtApiUrlEnum ctBotpApi,CtAttachmentDownloadArgs downloadArgs) {
        // Resolves the enum to its URL path and uses the configured timeout for both connect and
        // read.
        return postForDownloadFile(tenantCode, accountId, ctBotpApi.getUrl(), downloadArgs, getConnectionTimeout(), getConnectionTimeout());
    }

    public static String postForDownloadFile(String tenantCode, String accountId, String apiUrl ,CtAttachmentDownloadArgs downloadArgs ,int connectionTimeout, int readTimeout){
        // Tenant lookup, base URL and token are all computed before the route is chosen. A missing
        // tenant record or a failed login therefore throws even when the web-API path would not
        // use them.
        DynamicObject tenant = CtBotpTenantUtils.getTenantInfoById(tenantCode, accountId);
        String preUrl = getPreUrl(tenant);
        String accessToken = getAccessToken(tenant);
        Map<String, String> header = new HashMap<>();
        header.put("accessToken", accessToken);
        header.put("Content-Type", "application/json");
        if (!preUrl.endsWith("/")) {
            preUrl = preUrl + "/";
        }
        preUrl = preUrl + "kapi/";

        String resultData = null;

        try {
            String url = preUrl + apiUrl;
            // 判断是否启用统一api
            Boolean isUseWebApi = CtCustomParamsUtil.getCustomParamsParam("KEY_CTBOTP_USE_WEBAPI");
            boolean currentTenant = currentTenant(tenantCode, accountId);
            // Unlike get and post, a target equal to the current tenant does not use the local
            // SDK; it is fetched over direct HTTP with the token header.
            if (isUseWebApi && !currentTenant) {
                resultData = downloadForWebApi(apiUrl, tenantCode, accountId, header, downloadArgs, connectionTimeout, readTimeout);
            } else {
                resultData = downloadForOpenApi(url, header, downloadArgs, connectionTimeout, readTimeout);
            }
        } catch (Exception e) {
            log.error(e);
            throw new KDBizException(ResManager.loadKDString("连接API异常，请联系系统管理员或查询日志。", "CtBotpApiUtils_2", BOS_MSERVICE_CTBOTP));
        }

        // The download helpers set errorCode "0" on their success JSON, so processErrorMessage
        // passes it when the status is true; an empty result becomes the network error naming the
        // tenant id.
        processErrorMessage(resultData, tenant);
        return resultData;
    }

    private static String downloadForWebApi(String apiUrl, String tenantCode, String accountId, Map<String, String> header, CtAttachmentDownloadArgs downloadArgs, int connectionTimeout, int readTimeout) throws IOException {
        try {
            String resultData = "";
            // 组装Api参数
            Map<String, Object> param = new HashMap<>(1);
            param.put("attachmentDownloadArgs", downloadArgs);
            String requestJson = SerializationUtils.toJsonString(param);

            // The JSON round trip turns the CtAttachmentDownloadArgs object into plain maps before
            // it is handed to the dispatch helper under the key attachmentDownloadArgs.
            Object obj = CtsyApiDispatchServiceHelper.invokeWebApi(tenantCode, accountId, apiUrl, SerializationUtils.fromJsonString(requestJson, Map.class));
            // The reply must be a Map carrying responseCode, headers and result; anything else,
            // null included, is reported as empty content.
            if (!(obj instanceof Map)) {
                throw new KDBizException(ResManager.loadKDString("api接口返回内容为空。", "CtBotpApiUtils_7", BOS_MSERVICE_CTBOTP));
            }
            Map resultMap = (Map) obj;

            Integer responseCode = (Integer) resultMap.get("responseCode");
            // Only response code 200 continues; otherwise a KDException with code UPLOADFAIL is
            // raised, which the caller turns into the generic connection message.
            if (responseCode != 200) {
                throw new KDException(new ErrorCode("UPLOADFAIL", "upload status is not 200"));
            }

            Map headers = (Map) resultMap.get("headers");
            // Header values arrive as lists per header name; only the first OpenApi-Status value
            // is consulted.
            List openApiStatus = (List) headers.get("OpenApi-Status");
            if (openApiStatus == null || openApiStatus.size() <= 0) {
                throw new KDException(new ErrorCode("UNKNOWN_OPENAPI_STATUS", "can not find header ‘OpenApi-Status’ "));
            }

            byte[] bytes = (byte[]) resultMap.get("result");
            // When the status is "true", the bytes are the file itself. They are stored under the
            // file name and upload path from downloadArgs, and the stored path is wrapped in a
            // success result with errorCode "0".
            if ("true".equals(openApiStatus.get(0))) {
                InputStream inputStream = new ByteArrayInputStream(bytes);
                String path = attachmentFileService.upload(new FileItem(downloadArgs.getFileName(), downloadArgs.getUploadPath(), inputStream));
                CustomApiResult<String> successApiReuslt = CustomApiResult.success(path);
                successApiReuslt.setErrorCode("0");
                resultData = SerializationUtils.toJsonString(successApiReuslt);
            } else {
                // Otherwise the bytes hold an error reply. It is decoded as UTF-8 and its lines
                // are joined without separators, so the caller can still parse a pretty-printed
                // JSON body.
                StringBuilder builder = new StringBuilder();
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                InputStreamReader isr  = new InputStreamReader(bis, StandardCharsets.UTF_8);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                resultData = builder.toString();
            }
            return resultData;
        } catch (Exception ex) {
            // Logs and rethrows the same exception, so postForDownloadFile still maps it to the
            // generic message.
            log.warn("postForDownloadFileWebApi error", ex);
            throw ex;
        }
    }

    private static String downloadForOpenApi(String url, Map<String, String> header, CtAttachmentDownloadArgs downloadArgs, int connectionTimeout, int readTimeout) throws IOException{
        String resultData = "";
        String CONTENT_TYPE_TEXT_JSON = "text/json;";
        HttpClient client = null;
        HttpPost post = new HttpPost(url);
        final URI uri = post.getURI();
        // HTTPS requests use the client from HttpClientUtils.wrapperHttpClient. If that returns
        // null, an empty string goes back, and postForDownloadFile reports it as the network error
        // for the tenant.
        if (SCHEME_HTTPS.equals(uri.getScheme())) {
            client = HttpClientUtils.wrapperHttpClient(connectionTimeout, readTimeout);
            if (client == null) {
                return resultData;
            }
        } else {
            // Plain HTTP uses a fresh SystemDefaultHttpClient with the given connect and socket
            // timeouts.
            client = createHttpClient(connectionTimeout, readTimeout);
            HttpParams httpParams = client.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
        }
        BufferedReader in = null;
        try{
            // Copies the caller's headers, which carry the accessToken and Content-Type, onto the
            // request.
            if (header != null && 0 != header.size()) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    post.setHeader(entry.getKey(), entry.getValue());
                }
            }

            Map<String, Object> param = new HashMap<>(1);
            param.put("attachmentDownloadArgs", downloadArgs);
            String requestJson = SerializationUtils.toJsonString(param);

            // The body is encoded as UTF-8 via ContentType.APPLICATION_JSON, and the entity's
            // declared type is then replaced with "text/json;".
            StringEntity se = new StringEntity(requestJson, ContentType.APPLICATION_JSON);
            se.setContentType(CONTENT_TYPE_TEXT_JSON);
            post.setEntity(se);
            Probe.touch("http");
            HttpResponse response = client.execute(post);
            // A non-200 status or a missing OpenApi-Status header raises KDException before the
            // body is read.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new KDException(new ErrorCode("UPLOADFAIL", "upload status is not 200"));
            }
            HttpEntity resEntity = response.getEntity();
            if (response.getHeaders("OpenApi-Status") == null || response.getHeaders("OpenApi-Status").length <= 0) {
                throw new KDException(new ErrorCode("UNKNOWN_OPENAPI_STATUS", "can not find header ‘OpenApi-Status’ "));
            }
            // Same split as the web-API path, but here the response stream goes straight into the
            // file service instead of being buffered in memory.
            if ("true".equals(response.getHeaders("OpenApi-Status")[0].getValue())) {
                InputStream resultIn = resEntity.getContent();
                String path = attachmentFileService.upload(new FileItem(downloadArgs.getFileName(), downloadArgs.getUploadPath(), resultIn));
                CustomApiResult<String> successApiReuslt = CustomApiResult.success(path);
                successApiReuslt.setErrorCode("0");
                resultData = SerializationUtils.toJsonString(successApiReuslt);
            } else {
                // The error body is read with EntityUtils.toString, which uses the charset the
                // entity declares, else ISO-8859-1.
                resultData = EntityUtils.toString(resEntity);
            }
            return resultData;
        } catch (IOException ex) {
            log.warn("Http postjson error", ex);
            throw ex;
        } finally {

            // Runs after the return value has been computed, so the upload has already consumed
            // the stream before the connection is released, on success and on exceptions alike.
            post.releaseConnection();
        }
    }

    // 创建一个httpClient
    private static HttpClient createHttpClient(int connectionTimeout, int readTimeout) {
        // SystemDefaultHttpClient takes settings such as proxies from JVM system properties; only
        // the two timeouts are set here.
        HttpClient client = new SystemDefaultHttpClient();
        HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
        return client;
    }

    /**
     * 标准apicenter api调用
     */
    public static String get(String tenantCode, String accountId, String apiUrl, Map<String, Object> body, int connectionTimeout, int readTimeout) {
        String result = null;

        DynamicObject tenant = CtBotpTenantUtils.getTenantInfoById(tenantCode, accountId);
        String preUrl = getPreUrl(tenant);
        String accessToken = getAccessToken(tenant);
        // Only the token header is sent; unlike the post variants, no Content-Type is added.
        Map<String, String> header = new HashMap<>();
        header.put("accessToken", accessToken);
        if (!preUrl.endsWith("/")) {
            preUrl = preUrl + "/";
        }
        preUrl = preUrl + "kapi/";
        try {
            // The body map is passed to HttpClientUtils.get together with the full "/kapi/" URL.
            result = HttpClientUtils.get(preUrl + apiUrl, header, body, connectionTimeout, readTimeout);
        } catch (Exception e) {
            log.error(e);
            // The original exception is only logged; callers see the generic connection message.
            throw new KDBizException(ResManager.loadKDString("连接API异常，请联系系统管理员或查询日志。", "CtBotpApiUtils_2", BOS_MSERVICE_CTBOTP));
        }

        // Throws unless the reply is JSON containing "errorCode" and "status" with status true and
        // errorCode "0".
        processErrorMessage(result, tenant);
        return result;
    }

    /**
     * Returns failures as a CtBotpApiResult instead of throwing, except for transport errors and a
     * missing tenant or failed login, which still throw KDBizException.
     */
    public static CtBotpApiResult<CtBotpApiRes> ctBotpPost(String tenantCode, String accountId, CtApiUrlEnum ctApiUrlEnum, String body, int connectionTimeout, int readTimeout) {

        DynamicObject tenant = CtBotpTenantUtils.getTenantInfoById(tenantCode, accountId);
        String preUrl = getPreUrl(tenant);
        String accessToken = getAccessToken(tenant);
        Map<String, String> header = new HashMap<>();
        header.put("accessToken", accessToken);
        header.put("Content-Type", "application/json");
        if (!preUrl.endsWith("/")) {
            preUrl = preUrl + "/";
        }
        preUrl = preUrl + "kapi/";

        String result = null;
        try {
            result = HttpClientUtils.postjson(preUrl + ctApiUrlEnum.getUrl(), header, body, connectionTimeout, readTimeout);
        } catch (Exception e) {
            log.error(e);
            throw new KDBizException(ResManager.loadKDString("连接API异常，请联系系统管理员或查询日志。", "CtBotpApiUtils_2", BOS_MSERVICE_CTBOTP));
        }
        // Null or map-less replies yield code "800" with a localized message.
        if (result == null) {
            String msg = ResManager.loadKDString("api接口返回内容为空。", "CtBotpApiUtils_7", BOS_MSERVICE_CTBOTP);
            return CtBotpApiResult.fail("800", msg);
        }
        Map<String, Object> openApiResult = (Map<String, Object>) SerializationUtils.fromJsonString(result, Map.class);
        if (MapUtils.isEmpty(openApiResult)) {
            String msg = ResManager.loadKDString("api接口返回内容序列化为map为空。", "CtBotpApiUtils_5", BOS_MSERVICE_CTBOTP);
            return CtBotpApiResult.fail("800", msg);
        }
        // Success requires status to parse as true and errorCode to equal the string "0"; a
        // numeric 0 would not match. The data part is re-serialized and parsed into the response
        // class given by ctApiUrlEnum.getRes().
        if (Boolean.parseBoolean(openApiResult.get("status").toString()) && openApiResult.get("errorCode").equals("0")) {
            CtBotpApiRes data = (CtBotpApiRes) SerializationUtils.fromJsonString(SerializationUtils.toJsonString(openApiResult.get("data")), ctApiUrlEnum.getRes());
            return CtBotpApiResult.success(data);
        } else {
            // A missing errorCode becomes "". Only the first line of a non-blank message is kept,
            // e.g. "Bad field\nat X" gives "Bad field"; otherwise the unknown-error text is used.
            // No cached token is evicted on this path.
            String errorCode = openApiResult.get("errorCode") == null ? "" : openApiResult.get("errorCode").toString();
            String message = ResManager.loadKDString("未知异常，请查看错误日志。", "CtBotpApiUtils_6", BOS_MSERVICE_CTBOTP);
            if (!StringUtils.isBlank(openApiResult.get("message"))) {
                String[] lines = openApiResult.get("message").toString().split("\n");
                if (lines.length > 0) {
                    message = lines[0];
                }
            }
            return CtBotpApiResult.fail(errorCode, message);
        }
    }

    /**
     * 标准apicenter api调用
     */
    public static String post(String tenantCode, String accountId, String apiUrl, String body, int connectionTimeout, int readTimeout) {

        // Same URL and token handling as ctBotpPost, but the raw reply string is returned after
        // processErrorMessage has thrown on any failure.
        DynamicObject tenant = CtBotpTenantUtils.getTenantInfoById(tenantCode, accountId);
        String preUrl = getPreUrl(tenant);
        String accessToken = getAccessToken(tenant);
        Map<String, String> header = new HashMap<>();
        header.put("accessToken", accessToken);
        header.put("Content-Type", "application/json");
        if (!preUrl.endsWith("/")) {
            preUrl = preUrl + "/";
        }
        preUrl = preUrl + "kapi/";

        String result = null;
        try {
            result = HttpClientUtils.postjson(preUrl + apiUrl, header, body, connectionTimeout, readTimeout);
        } catch (Exception e) {
            log.error(e);
            throw new KDBizException(ResManager.loadKDString("连接API异常，请联系系统管理员或查询日志。", "CtBotpApiUtils_2", BOS_MSERVICE_CTBOTP));
        }

        processErrorMessage(result, tenant);
        return result;
    }

    private static String getAccessToken(DynamicObject tenant) {

        // The request's locale goes into both the token and login requests and into the login URL.
        String localeId = RequestContext.get().getLang().toString();

        String accessToken = null;

        Map<String, Object> map = new HashMap<>(6);
        map.put("appId", tenant.getString("appid"));
        // The stored app secret is decoded with Encrypters before it is sent.
        map.put("appSecuret", Encrypters.decode(tenant.getString("appsecret")));
        map.put("tenantid", tenant.getString("tenantid"));
        map.put("accountId", tenant.getString("accountid"));
        map.put("language", localeId);

        // The cache key includes the user. With the common user, one token is shared per tenant
        // and account; otherwise each current user gets their own.
        String key = getKey(tenant);
        String accessTokenStr = getAccessToken(key);
        Map<String, Object> tokenMap = null;
        if (StringUtils.isNotBlank(accessTokenStr)) {
            tokenMap = (Map<String, Object>) SerializationUtils.fromJsonString(getAccessToken(key), Map.class);
        }
        //  如果缓存中的access_token没过期就直接返回
        if (tokenMap != null && Long.parseLong(tokenMap.get("expire_time").toString()) > System.currentTimeMillis()) {
            accessToken = String.valueOf(tokenMap.get("access_token"));
        } else {
            // 获取新的access_token
            String result = "";
            try {
                // Step one obtains an app token from the bare base URL plus TOKEN_URL, using
                // appId, secret, tenant, account and language.
                result = HttpClientUtils.postAppJson(getPreUrl(tenant) + TOKEN_URL, null, map);
            } catch (Exception e) {
                log.error(e);
                throw new KDBizException(ResManager.loadKDString("API认证失败，导致连接租户异常，请联系系统管理员或查询日志。", "CtBotpApiUtils_0", BOS_MSERVICE_CTBOTP));
            }
            TokenResult tokenResult = JSONObject.parseObject(result, TokenResult.class);
            // A reply without data is thrown with the raw reply text as its message.
            if (tokenResult == null || tokenResult.getData() == null) {
                throw new KDBizException(result);
            }
            String appToken = tokenResult.getData().getApp_token();
            // Step two logs in with the same map plus the app token, the user from getUser and
            // logintype "2", adding usertype "UserName" when the common user is used.
            map.put("apptoken", appToken);
            // 使用统一登录用户登录
            if (isUseCommonUser() && tenant != null) {
                map.put("usertype", "UserName");
            }

            map.put("user", getUser(tenant));

            map.put("logintype", "2");
            String loginUrl = getPreUrl(tenant) + LOGIN_URL + localeId;
            String accessTokenResult = "";
            try {
                accessTokenResult = HttpClientUtils.postAppJson(loginUrl, null, map);
            } catch (Exception e) {
                log.error(e);
                throw new KDBizException(ResManager.loadKDString("API认证失败，导致连接租户异常，请联系系统管理员或查询日志。", "CtBotpApiUtils_0", BOS_MSERVICE_CTBOTP));
            }
            // A blank login reply counts as an authentication failure.
            if (!StringUtils.isNotBlank(accessTokenResult)) {
                throw new KDBizException(ResManager.loadKDString("API认证失败，导致连接租户异常，请联系系统管理员或查询日志。", "CtBotpApiUtils_0", BOS_MSERVICE_CTBOTP));
            }

            Map<String, Object> openApiResult = (Map<String, Object>) SerializationUtils.fromJsonString(accessTokenResult, Map.class);

            // Only an explicit false status stops here; a reply without a status goes on to read
            // data.
            if (openApiResult.get("status") != null && !Boolean.parseBoolean(openApiResult.get("status").toString())) {
                throw new KDBizException((String) openApiResult.get("errorMsg"));
            }
            Map<String, Object> dataResult = (Map<String, Object>) openApiResult.get("data");
            // 保存缓存
            putAccessToken(key, SerializationUtils.toJsonString(dataResult));
            accessToken = String.valueOf(dataResult.get("access_token"));
        }
        return accessToken;
    }

    private static String getPreUrl(DynamicObject tenant) {
        // Every direct-HTTP call goes through here, so an unknown tenant always ends in the
        // "tenant not found" message.
        if (tenant == null) {
            throw new KDBizException(ResManager.loadKDString("找不到租户信息。", "CtBotpApiUtils_1", BOS_MSERVICE_CTBOTP));
        }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(tenant.getString("serverip"));
        urlBuilder.append(":");
        urlBuilder.append(tenant.getString("serverport"));
        if (!StringUtils.isEmpty(tenant.getString("web_app"))) {
            urlBuilder.append(tenant.getString("web_app"));
        }
        return urlBuilder.toString();

    }

    /**
     * Returns the base URL with a trailing slash; a null tenant still throws inside getPreUrl.
     */
    public static String getUrl(DynamicObject tenant) {
        String url = getPreUrl(tenant);
        if (StringUtils.isBlank(url)) {
            return null;
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    private static String getUser(DynamicObject tenant) {
        // 采用统一登录用户，而不是个人用户
        if (isUseCommonUser() && tenant != null) {
            return tenant.getString("user");
        }

        // Otherwise the current user's phone is used, falling back to the username when the phone
        // is blank; the user service is expected to return that user as the first entry.
        List<Long> list = new ArrayList<>(1);
        list.add(RequestContext.get().getCurrUserId());

        List<Map<String, Object>> result = UserServiceHelper.get(list);
        String phone = result.get(0).get("phone") == null ? "" : String.valueOf(result.get(0).get("phone"));
        String user = StringUtils.isNotBlank(phone) ? phone : String.valueOf(result.get(0).get("username"));
        return user;
    }

    private static boolean isUseCommonUser() {
        // The property defaults to "true", so per-user login only happens when it is set to a
        // value other than "true" (case-insensitive).
        return Boolean.parseBoolean(System.getProperty("upoadFile.isUseCommonUser", "true"));
    }

    private static boolean getUserByRequestContext() {
        boolean checkParamFlag = false;
        String roleParamName = CTBOTP_API_USER_PARAM_KEY;
        ParameterReaderServiceImpl service = new ParameterReaderServiceImpl();
        Set<String> set = new HashSet<>(1);
        set.add(roleParamName);
        CustomParam customParam = new CustomParam(set);
        Map<String, String> map = service.loadCustomParameterFromCache(customParam);
        // Missing parameter map or value leaves the flag false.
        if (map != null && map.get(roleParamName) != null) {
            checkParamFlag = Boolean.parseBoolean(map.get(roleParamName));
        }
        return checkParamFlag;
    }

    /**
     * Read on each call through the parameter cache, so a changed custom parameter applies to
     * later requests; a non-numeric value throws NumberFormatException.
     */
    private static Integer getConnectionTimeout() {
        Integer connectionTimeout = ctbotp_connectionTimeout;
        ParameterReaderServiceImpl service = new ParameterReaderServiceImpl();
        Set<String> set = new HashSet<>(1);
        set.add(CONNECTION_TIMEOUT);
        CustomParam customParam = new CustomParam(set);
        Map<String, String> map = service.loadCustomParameterFromCache(customParam);
        if (map != null && map.get(CONNECTION_TIMEOUT) != null) {
            connectionTimeout = Integer.parseInt(map.get(CONNECTION_TIMEOUT));
        }
        return connectionTimeout;
    }

    private static void processErrorMessage(String result, DynamicObject tenant) {
        // A blank reply becomes a network error naming the target tenant id.
        if (StringUtils.isBlank(result)) {
            String msg = String.format(ResManager.loadKDString("网络异常，请求租户：%s相关接口返回为空，请重试或者联系管理员。", "CtBotpApiUtils_4", BOS_MSERVICE_CTBOTP), tenant.getString("tenantid"));
            throw new KDBizException(msg);
        }
        // A cheap substring test comes before parsing. Any reply lacking both words, such as an
        // HTML error page, is thrown with the whole body as its message.
        if (result.contains("errorCode") && result.contains("status")) {
            Map<String, Object> openApiResult = (Map<String, Object>) SerializationUtils.fromJsonString(result, Map.class);
            if (Boolean.parseBoolean(openApiResult.get("status").toString()) && openApiResult.get("errorCode").equals("0")) {
                return;
            } else {
                // A 401 evicts the cached token so the next call logs in again; the key is rebuilt
                // with getUser under the same request settings as when it was stored.
                if (openApiResult.get("errorCode").equals("401")) {
                    removeAccessToken(getKey(tenant));
                }
                // Only the first line of the message is shown, e.g. "Token invalid\n detail" gives
                // "Token invalid".
                String[] lines = String.valueOf(openApiResult.get("message")).split("\n");
                String message = "null";
                if (lines.length > 0) {
                    message = lines[0];
                }
                throw new KDBizException(message);
            }
        } else {
            throw new KDBizException(result);
        }
    }

    private static void processErrorMessage(OpenApiResult openApiResult) {
        // Only the status flag is checked; the SDK's message is thrown as it stands.
        if (!openApiResult.isStatus()) {
            String message = openApiResult.getMessage();
            throw new KDBizException(message);
        }
    }

    private static DistributeSessionlessCache getDistributeCache() {
        // The cache region is looked up on every call; all token reads and writes share the
        // CtAccessToken region.
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(CT_ACCESSTOKEN,
                new DistributeCacheHAPolicy(true,
                        true));
    }

    private static String buildCacheType(String type) {
        // The cache type uses the current request's account id, not the target's (the target is
        // part of the key). Account "100" and group "g1" give "100_g1_CtAccessToken"; a blank or
        // "defaultGroup" group gives "100_CtAccessToken".
        String accountId = CacheKeyUtil.getAcctId();

        String appGroup = AppGroupUtils.getCurrentAppGroup();
        if (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)) {
            return String.format("%s_%s_%s", accountId, appGroup, type);
        }
        return String.format("%s_%s", accountId, type);
    }

    public static String getAccessToken(String key) {
        // get, remove and put build the same type string, so they address the same entry for a
        // given key.
        String type = buildCacheType(CT_ACCESSTOKEN);
        return (String) getDistributeCache().get(type, key);
    }

    public static void removeAccessToken(String key) {
        String type = buildCacheType(CT_ACCESSTOKEN);
        getDistributeCache().remove(type, key);
    }

    public static void putAccessToken(String key, String accessTokenStr) {
        String type = buildCacheType(CT_ACCESSTOKEN);
        getDistributeCache().put(type, key, accessTokenStr);
    }

    private static String getKey(DynamicObject tenant) {
        // A key has the form "tenantid_accountid_user", e.g. "t1_a1_admin"; getUser may query the
        // user service to fill the last part.
        String key = tenant.getString("tenantid") + "_" + tenant.getString("accountid") + "_" + getUser(tenant);
        return key;
    }

    private static boolean currentTenant(String tenant, String accountId) {
        // 判断是否为当前请求所在的租户和数据中心
        return tenant.equals(RequestContext.get().getTenantCode()) && accountId.equals(RequestContext.get().getAccountId());
    }
}
