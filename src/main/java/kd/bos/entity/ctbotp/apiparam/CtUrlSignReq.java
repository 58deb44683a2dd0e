/*
 * Holds a single sign string, which is null until setSign is called.
 */
package kd.bos.entity.ctbotp.apiparam;

/**
 * 增加url签名的请求。
 */
public class CtUrlSignReq {

    private String sign;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
