package app.model;

/**
 * @FileName: app.model.VerificationRequest
 **/
public class VerificationRequest {

    /**
     * Created eagerly, so getAccountInfo returns a non-null value unless the public field is
     * reassigned.
     */
    public Credentials accountInfo = new Credentials();


    public Credentials getAccountInfo() {
        return accountInfo;
    }


    public static class Credentials {

        /**
         * 登陆名
         */
        public String loginName;
        /**
         * 姓名
         */
        public String userName;
        /**
         * These defaults stay in place unless the public fields are assigned. Only loginName and
         * userName have setters.
         */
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
