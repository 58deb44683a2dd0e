/*
 * The lifecycle callbacks of a bill operation that OperateSyncFacade hands on to the
 * implementation it picks for the operation type.
 */
package kd.bos.service.ctbotp.facade;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;

/**
 * 跨租户操作切面的回调实现
 */
public interface ICtBotpOperateService {

    /** 记下操作类型、选项和实体，决定后续回调是否执行 */
    void init(OperateOption operateOption, int bfTrackerOpType, MainEntityType mainEntityType);

    void afterInitialize(MainEntityType mainEntityType, OperateOption operateOption, int opType);

    void beforeCallOperationTransaction(Map<String, Object> params);

    void beforeExecuteOperate(Map<String, Object> params);

    void afterExecuteOperate(Map<String, Object> params);

    void callOperation(Map<String, Object> params);

    void afterCommit(Map<String, Object> params);

    void afterRollback(Map<String, Object> params);

    void afterRelease();
}
