/*
 * Stand-in for the host platform's app-token answer: the token data (null on failure).
 */
package kd.bos.mservice.form.auditlog;

public class TokenResult {

    private TokenData data;

    public TokenData getData() {
        return data;
    }

    public void setData(TokenData data) {
        this.data = data;
    }

    /** The issued app token. */
    public static class TokenData {

        private String app_token;

        public String getApp_token() {
            return app_token;
        }

        public void setApp_token(String app_token) {
            this.app_token = app_token;
        }
    }
}
