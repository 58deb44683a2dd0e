/*
 * Reads custom parameters one key at a time from the parameter cache. Both boolean readers build
 * on the string reader, so a null map, a missing key or any text other than a case-insensitive
 * "true" yields false.
 */
package kd.bos.util;

import java.util.Collections;
import java.util.Map;

import kd.bos.entity.param.CustomParam;
import kd.bos.param.impl.ParameterReaderServiceImpl;

/**
 * 跨租户BOTP的自定义参数读取
 */
public class CtCustomParamsUtil {

    /**
     * 布尔型参数，未设置时为false
     */
    public static Boolean getCustomParamsParam(String key) {
        return Boolean.parseBoolean(getCustomParamsParamByKey(key));
    }

    /**
     * 布尔型参数，未设置时为false
     */
    public static boolean getCustomParamsByKey(String key) {
        return getCustomParamsParam(key);
    }

    /**
     * 参数值，未设置时为null
     */
    public static String getCustomParamsParamByKey(String key) {
        CustomParam customParam = new CustomParam(Collections.singleton(key));
        Map<String, String> params = new ParameterReaderServiceImpl().loadCustomParameterFromCache(customParam);
        return params == null ? null : params.get(key);
    }
}
