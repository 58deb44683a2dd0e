/*
 * Wraps an API outcome and its typed data; no setters exist, so fields are filled only by the two
 * factories. success sets status to true, errorCode to "0" and the data, leaving message null.
 * fail sets the code and message but leaves status false and data null, so fail("E1",
 * "x").isStatus() is false.
 */
package kd.bos.entity.ctbotp.apiresponse;

/**
 * 跨租户api调用结果，失败时带错误码和信息
 */
public class CtBotpApiResult<T> {

    private boolean status;
    private String errorCode;
    private String message;
    private T data;

    public static <T> CtBotpApiResult<T> success(T data) {
        CtBotpApiResult<T> result = new CtBotpApiResult<>();
        result.status = true;
        result.errorCode = "0";
        result.data = data;
        return result;
    }

    public static <T> CtBotpApiResult<T> fail(String errorCode, String message) {
        CtBotpApiResult<T> result = new CtBotpApiResult<>();
        result.errorCode = errorCode;
        result.message = message;
        return result;
    }

    public boolean isStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
