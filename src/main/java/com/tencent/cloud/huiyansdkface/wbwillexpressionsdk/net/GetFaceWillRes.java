/*
 * Sends an asynchronous POST that fetches the will-check resource for the current order. The URL
 * carries the app id, version and order number from Param. The body is a JSON-serialized
 * FaceWillResParam encrypted with encryKey, which EnRequestParam wraps together with the caller's
 * already-encrypted AES key. The response arrives through the BaseCallback as
 * GetFaceWillResResponse.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetGjSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request.FaceWillResParam;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.io.Serializable;

public class GetFaceWillRes {
    public static void requestExec(WeOkHttp client, String encryKey, String encryptedAESKey, boolean isSelfGet, BaseCallback<GetFaceWillResResponse> callback) {
        String url = WeOkHttpProvider.getPathEnv() + WeOkHttpProvider.getWillResPath(isSelfGet) + "?app_id=" + Param.getAppId() + "&version=" + Param.getVersion(isSelfGet) + "&order_no=" + Param.getOrderNo();
        // No field of the parameter object is set here, so it is serialized as constructed.
        FaceWillResParam willResParam = new FaceWillResParam();
        String jsonParam = new WeJson().toJson(willResParam);
        String bodyData = null;
        try {
            bodyData = WbCloudNetGjSecurityManger.base64Encry(jsonParam, encryKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.w("GetFaceWillRes", "encry request failed:" + e.toString());
            KycWaSDK.getInstance().trackCustomKVEvent(null, "faceservice_data_serialize_encry_fail", "encry GetFaceWillRes failed!" + e.toString(), null);
        }
        EnRequestParam request = new EnRequestParam();
        // isSelfGet chooses the field names: encryptKey/encryptBody in one case,
        // encryptedAESKey/requestBody in the other. The unused pair is left null.
        if (isSelfGet) {
            request.encryptKey = encryptedAESKey;
            request.encryptBody = bodyData;
        } else {
            request.encryptedAESKey = encryptedAESKey;
            request.requestBody = bodyData;
        }
        client.post(url).bodyJson(request).execute(callback);
    }

    public static class EnRequestParam {
        public String encryptBody;
        public String encryptKey;
        public String encryptedAESKey;
        public String requestBody;
    }

    public static class GetFaceWillResResponse implements Serializable {
        public String code;
        public String enMsg;
        public String encryptBody;
        public String msg;
    }
}
