package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result;

public class FaceWillVideoUploadResult {
    public String code;
    public String msg;

    /**
     * Log text with code and msg only; a null field prints as null.
     */
    @Override
    public String toString() {
        return "FaceWillVideoUploadResult{code='" + code + "', msg='" + msg + "'}";
    }
}
