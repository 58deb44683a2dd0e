/*
 * Stand-in for the host platform's operation service contract: the operation running on a form.
 */
package kd.bos.entity.operate;

public interface IEntityOperateService {

    String getOperationKey();
}
