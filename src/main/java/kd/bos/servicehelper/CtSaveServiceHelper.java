/*
 * Entry to the target-side save: runs a save request through the save service and answers its
 * result.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.runtime.CtSaveArgs;
import kd.bos.entity.ctbotp.runtime.CtSaveOperationResult;
import kd.bos.service.ctbotp.ICtSaveService;
import kd.bos.service.ctbotp.save.CtSaveServiceImpl;

/**
 * 保存目标单服务帮助类
 */
public class CtSaveServiceHelper {

    public static CtSaveOperationResult ctSave(CtSaveArgs ctSaveArgs) {
        ICtSaveService service = new CtSaveServiceImpl();
        String result = service.ctSave(SerializationUtils.toJsonString(ctSaveArgs));
        return SerializationUtils.fromJsonString(result, CtSaveOperationResult.class);
    }
}
