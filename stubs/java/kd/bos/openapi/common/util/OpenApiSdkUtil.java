/*
 * Stand-in for the host platform's open API SDK: calls an API of the current tenant in-process
 * through the gateway's router instead of the host's API center.
 */
package kd.bos.openapi.common.util;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.host.ApiRouter;
import kd.bos.openapi.common.result.OpenApiResult;

public class OpenApiSdkUtil {

    /** Runs the API at the path (e.g. "v2/bos/ctbotp/ctSave") with the parameters as its JSON body. */
    public static OpenApiResult invoke(String apiUrl, Map<String, Object> params) {
        String answer = ApiRouter.invoke(apiUrl, null, params == null ? null : JSON.toJSONString(params));
        return JSON.parseObject(answer, OpenApiResult.class);
    }
}
