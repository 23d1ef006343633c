package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request;

/**
 * Request fields for the speech-recognition step; both values are plain strings.
 */
public class FaceWillAsrParam {
    public String answerAudio;
    public String asrRetryNum;
}
