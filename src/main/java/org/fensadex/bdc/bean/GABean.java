/*
 * Plain holder for an integer state with message, value and content strings; there are no checks,
 * and unset fields stay 0 or null.
 */
package org.fensadex.bdc.bean;

public class GABean {
    //状态
    private int State;
    //提示信息
    private String Message;
    private String Value;
    private String Content;

    public String getContent() {
        return Content;
    }

    public int getState() {
        return State;
    }

    public String getMessage() {
        return Message;
    }

    public String getValue() {
        return Value;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setState(int state) {
        State = state;
    }

    public void setValue(String value) {
        Value = value;
    }
}
