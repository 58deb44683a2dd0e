/*
 * Stand-in for the host platform's open API gateway routing: maps
 * /kapi/v2/{app}{@ApiMapping}{@ApiPostMapping|@ApiGetMapping} to controller methods, binds
 * @ApiRequestBody to the JSON body and @ApiParam (or an unmarked parameter) by parameter name to
 * a query parameter or a top-level JSON field, and answers the returned CustomApiResult as JSON.
 */
package kd.bos.host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;

public class ApiRouter {

    private static final Log log = LogFactory.getLog(ApiRouter.class);

    private static final Map<String, Object[]> ROUTES = new ConcurrentHashMap<>();

    /** Registers every mapped method of an @ApiController class. */
    public static void register(Class<?> controllerClass) {
        ApiController controller = controllerClass.getAnnotation(ApiController.class);
        ApiMapping mapping = controllerClass.getAnnotation(ApiMapping.class);
        Object instance;
        try {
            instance = controllerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(controllerClass.getName(), e);
        }
        String prefix = "/kapi/v2/" + controller.value() + (mapping == null ? "" : mapping.value());
        for (Method m : controllerClass.getMethods()) {
            ApiPostMapping post = m.getAnnotation(ApiPostMapping.class);
            ApiGetMapping get = m.getAnnotation(ApiGetMapping.class);
            String path = post != null ? post.value() : get != null ? get.value() : null;
            if (path != null) {
                ROUTES.put(prefix + path, new Object[] {instance, m});
            }
        }
    }

    /** Runs the mapped method for the path and answers its result as JSON. */
    public static String invoke(String path, Map<String, String> query, String body) {
        Object[] route = ROUTES.get(normalize(path));
        if (route == null) {
            return toJson(CustomApiResult.fail("404", "no such api: " + path));
        }
        Method method = (Method) route[1];
        try {
            JSONObject bodyJson = body == null || body.trim().isEmpty() || !body.trim().startsWith("{") ? new JSONObject()
                : JSON.parseObject(body);
            Parameter[] params = method.getParameters();
            Object[] args = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                Parameter p = params[i];
                if (p.isAnnotationPresent(ApiRequestBody.class)) {
                    args[i] = body == null || body.trim().isEmpty() ? null : JSON.parseObject(body, p.getParameterizedType());
                    continue;
                }
                Object raw = query != null && query.containsKey(p.getName()) ? query.get(p.getName()) : bodyJson.get(p.getName());
                args[i] = convert(raw, p);
            }
            return toJson(method.invoke(route[0], args));
        } catch (InvocationTargetException e) {
            log.error(e.getTargetException());
            return toJson(CustomApiResult.fail("500", String.valueOf(e.getTargetException().getMessage())));
        } catch (Exception e) {
            log.error(e);
            return toJson(CustomApiResult.fail("400", String.valueOf(e.getMessage())));
        }
    }

    private static Object convert(Object raw, Parameter p) {
        if (raw == null) {
            return null;
        }
        if (p.getType() == String.class) {
            return raw instanceof String ? raw : JSON.toJSONString(raw);
        }
        String text = raw instanceof String && !p.getType().isPrimitive() && !Number.class.isAssignableFrom(p.getType())
            && p.getType() != Boolean.class ? (String) raw : JSON.toJSONString(raw);
        return JSON.parseObject(text, p.getParameterizedType());
    }

    public static String toJson(Object result) {
        return JSON.toJSONString(result, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect,
            SerializerFeature.WriteNonStringKeyAsString);
    }

    private static String normalize(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        return p.startsWith("/kapi/") ? p : "/kapi" + p;
    }
}
