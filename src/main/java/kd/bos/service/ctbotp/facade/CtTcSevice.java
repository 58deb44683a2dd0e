/*
 * Starts the link-delete service with the operation parameters and shared context, but only while
 * synchronisation for this operation continues.
 */
package kd.bos.service.ctbotp.facade;

import java.util.Map;

public class CtTcSevice {

    public static void deleteTc(Map<String, Object> params, OperateSyncContext context) {

        if (context.isContinueExecution()) {
            OperateLkDelService operateLkDelService = new OperateLkDelServiceImpl(params, context);
            operateLkDelService.execute();
        }
    }

}
