/*
 * Stand-in for the host platform's operation message: one error or warning of an operation.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();

    String getTitle();

    ErrorLevel getLevel();
}
