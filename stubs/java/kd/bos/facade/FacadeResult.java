/*
 * Stand-in for the host platform's facade answer: a code (6 stops the operation) and a flag.
 */
package kd.bos.facade;

public class FacadeResult {

    private int code;
    private boolean success;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
