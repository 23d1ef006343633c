/*
 * Posts a recorded voice answer for speech recognition and returns the WeReq handle produced by
 * execute. The answer audio and ASR retry number are serialized as FaceWillAsrParam and encrypted
 * with encryKey. EnRequestParam wraps the result beside the encrypted AES key. The call is bounded
 * by netAsrTimeout milliseconds, and the result comes back through the callback as
 * GetFaceWillAsrResponse.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetGjSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request.FaceWillAsrParam;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.io.Serializable;

public class GetWillAsr {
    public static WeReq requestExec(WeOkHttp weOkHttp, String encryKey, String encryptedAESKey, boolean isSelfGet, int netAsrTimeout, String answerAudio, String asrRetryNum, int retryCount, BaseCallback<GetFaceWillAsrResponse> callback) {
        // retryCount goes in the query string, and asrRetryNum goes inside the encrypted body.
        String url = WeOkHttpProvider.getPathEnv() + WeOkHttpProvider.getWillAsrPath() + "?app_id=" + Param.getAppId() + "&version=" + Param.getVersion(isSelfGet) + "&order_no=" + Param.getOrderNo() + "&retry=" + retryCount;
        FaceWillAsrParam param = new FaceWillAsrParam();
        param.answerAudio = answerAudio;
        param.asrRetryNum = asrRetryNum;
        String jsonParam = new WeJson().toJson(param);
        String bodyData = null;
        try {
            bodyData = WbCloudNetGjSecurityManger.base64Encry(jsonParam, encryKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.w("GetFaceWillAsr", "encry request failed:" + e.toString());
            KycWaSDK.getInstance().trackCustomKVEvent(null, "faceservice_data_serialize_encry_fail", "encry GetFaceWillAsr failed!" + e.toString(), null);
        }
        EnRequestParam request = new EnRequestParam();
        // As in the other will requests, isSelfGet selects between the encryptKey/encryptBody and
        // encryptedAESKey/requestBody field names.
        if (isSelfGet) {
            request.encryptKey = encryptedAESKey;
            request.encryptBody = bodyData;
        } else {
            request.encryptedAESKey = encryptedAESKey;
            request.requestBody = bodyData;
        }
        return weOkHttp.post(url).callTimeoutInMillis(netAsrTimeout).bodyJson(request).execute(callback);
    }

    /**
     * csrfToken, orderNo and version are read from Param when the wrapper is constructed, so they
     * reflect Param's state at call time. version always uses getVersion(false), while the URL
     * uses getVersion(isSelfGet).
     */
    public static class EnRequestParam {
        public String csrfToken = Param.getCsrfToken();
        public String encryptBody;
        public String encryptKey;
        public String encryptedAESKey;
        public String orderNo = Param.getOrderNo();
        public String requestBody;
        public String version = Param.getVersion(false);
    }

    public static class GetFaceWillAsrResponse implements Serializable {
        public String code;
        public String enMsg;
        public String encryptBody;
        public String msg;
    }
}
