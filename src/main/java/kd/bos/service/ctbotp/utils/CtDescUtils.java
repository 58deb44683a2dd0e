/*
 * Builds a description from the current request's trace id, as "traceId:" followed by the id.
 */
package kd.bos.service.ctbotp.utils;

import kd.bos.context.RequestContext;

/**
 * @Description ctbotp描述信息工具类
 */
public class CtDescUtils {

    public static String getDesc() {
        StringBuilder descBuilder = new StringBuilder();
        descBuilder.append("traceId:")
                .append(RequestContext.get().getTraceId());
        return descBuilder.toString();
    }
}
