/*
 * Stand-in for the host platform's open API SDK answer: the gateway's answer (status,
 * errorCode, message and data) as the SDK hands it back.
 */
package kd.bos.openapi.common.result;

public class OpenApiResult extends CustomApiResult<Object> {

    public boolean isStatus() {
        return getStatus();
    }
}
