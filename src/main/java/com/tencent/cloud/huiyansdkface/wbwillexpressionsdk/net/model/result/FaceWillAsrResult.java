/*
 * Plain holder for the speech-recognition answer check response: status code and message, request
 * and order identifiers, the recognized answer, the verdict and the retry count. Every field is a
 * String and is null until assigned.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result;

public class FaceWillAsrResult {
    public String code;
    public String msg;
    public String bizSeqNo;

    public String orderNo;
    public String requestId;
    public String result;
    public String answer;
    public String asrRetryNum;

    @Override
    public String toString() {
        // Prints all eight fields, with null shown as "null".
        return "FaceWillAsrResult{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", bizSeqNo='" + bizSeqNo + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", requestId='" + requestId + '\'' +
                ", result='" + result + '\'' +
                ", answer='" + answer + '\'' +
                ", asrRetryNum='" + asrRetryNum + '\'' +
                '}';
    }
}
