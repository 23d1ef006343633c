/*
 * Builds a request in two parts: an account block with login and user names plus a preset
 * organisation code and password, and a body naming a method with its parameters as one JSON
 * string. Both parts are created when the object is made, so the getters return non-null objects
 * unless a field is replaced.
 */
package app.model;

/**
 * @FileName: app.model.VerificationRequest
 **/
public class VerificationRequest {

    public Credentials accountInfo = new Credentials();


    public Body body = new Body();

    public Credentials getAccountInfo() {
        return accountInfo;
    }

    public Body getBody() {
        return body;
    }

    /**
     * The call: its method name and its parameters as a JSON string.
     */
    public static class Body {
        public String method;
        public String params;

        public void setMethod(String method) {
            this.method = method;
        }

        public void setParams(String params) {
            this.params = params;
        }
    }


    /**
     * Only the two name fields have setters; orgCode and password keep their starting values
     * unless written directly.
     */
    public static class Credentials {

        /**
         * 登陆名
         */
        public String loginName;
        /**
         * 姓名
         */
        public String userName;
        public String orgCode = "exampleorg";
        public String password = "PASSWORD_PLACEHOLDER";

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }
    }
}
