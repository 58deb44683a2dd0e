/*
 * Stand-in for the host platform's operation lifecycle facade: callbacks a module registers to
 * run around every form operation.
 */
package kd.bos.facade.entity;

import java.util.Map;

import kd.bos.facade.FacadeResult;

public interface IEntityLifecycleFacade {

    FacadeResult afterInitialize(Map<String, Object> params);

    FacadeResult beforeCallOperationTransaction(Map<String, Object> params);

    FacadeResult beforeDoExecute(Map<String, Object> params);

    FacadeResult beforeExecuteOperate(Map<String, Object> params);

    FacadeResult afterExecuteOperate(Map<String, Object> params);

    FacadeResult callOperation(Map<String, Object> params);

    FacadeResult afterCommit(Map<String, Object> params);

    FacadeResult afterRollback(Map<String, Object> params);

    FacadeResult afterRelease();
}
