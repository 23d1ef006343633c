/*
 * Holds an output message, an error message, a success flag and a photo as Base64 text. Unset
 * fields stay null or false, and setters store values without checks.
 */
package org.fensadex.bdc.bean;

public class PrepareBean {
    private String outMsg;
    private String errorMsg;
    private boolean AuthSuccess;
    private String photoBase64;

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getOutMsg() {
        return outMsg;
    }

    public String getPhotoBase64() {
        return photoBase64;
    }

    public boolean isAuthSuccess() {
        return AuthSuccess;
    }

    public void setAuthSuccess(boolean authSuccess) {
        AuthSuccess = authSuccess;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setOutMsg(String outMsg) {
        this.outMsg = outMsg;
    }

    public void setPhotoBase64(String photoBase64) {
        this.photoBase64 = photoBase64;
    }
}
