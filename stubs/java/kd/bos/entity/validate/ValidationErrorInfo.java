/*
 * Stand-in for the host platform's validation error: the error of one bill (and row) found by
 * a validator.
 */
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidationErrorInfo extends OperateErrorInfo {

    private final String validatorKey;

    public ValidationErrorInfo(String errorCode, Object pkValue, int dataEntityIndex, int rowIndex, String validatorKey,
            String title, String message, ErrorLevel level) {
        super(errorCode, level, pkValue);
        this.validatorKey = validatorKey;
        setTitle(title);
        setMessage(message);
    }
}
