/*
 * Plain holder for a response made of a state code, data and a message, all kept as strings; the
 * state code is a String rather than a number.
 */
package org.fensadex.bdc.bean;

public class IntliveBean {
    private String StateCode;//状态码
    private String Data;
    private String Message;//提示信息

    public String getData() {
        return Data;
    }

    public String getMessage() {
        return Message;
    }

    public String getStateCode() {
        return StateCode;
    }

    public void setData(String data) {
        Data = data;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setStateCode(String stateCode) {
        StateCode = stateCode;
    }
}
