/*
 * Stand-in for the host platform's HTTP helper: plain HTTP calls with Apache HttpClient, answering
 * the response body as UTF-8 text.
 */
package kd.bos.util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import com.alibaba.fastjson.JSON;

public class HttpClientUtils {

    private static final int DEFAULT_TIMEOUT = 60000;

    /** Posts the map as a JSON body. */
    public static String postAppJson(String url, Map<String, String> header, Map<String, Object> body) throws IOException {
        return postjson(url, header, JSON.toJSONString(body), DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    /** Posts the JSON text. */
    public static String postjson(String url, Map<String, String> header, String body, int connectionTimeout, int readTimeout)
            throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(body == null ? "" : body, ContentType.APPLICATION_JSON));
        return execute(post, header, connectionTimeout, readTimeout);
    }

    /** Gets the URL with the parameters as its query. */
    public static String get(String url, Map<String, String> header, Map<String, Object> params, int connectionTimeout,
            int readTimeout) throws IOException {
        try {
            URIBuilder builder = new URIBuilder(url);
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    Object v = e.getValue();
                    builder.addParameter(e.getKey(), v == null || v instanceof String ? (String) v : JSON.toJSONString(v));
                }
            }
            return execute(new HttpGet(builder.build()), header, connectionTimeout, readTimeout);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** A client with the timeouts. */
    public static HttpClient wrapperHttpClient(int connectionTimeout, int readTimeout) {
        return client(connectionTimeout, readTimeout);
    }

    private static CloseableHttpClient client(int connectionTimeout, int readTimeout) {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(connectionTimeout).setSocketTimeout(readTimeout).build();
        return HttpClients.custom().setDefaultRequestConfig(config).build();
    }

    private static String execute(HttpRequestBase request, Map<String, String> header, int connectionTimeout, int readTimeout)
            throws IOException {
        if (header != null) {
            for (Map.Entry<String, String> e : header.entrySet()) {
                request.setHeader(e.getKey(), e.getValue());
            }
        }
        try (CloseableHttpClient client = client(connectionTimeout, readTimeout);
             CloseableHttpResponse response = client.execute(request)) {
            return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }
}
