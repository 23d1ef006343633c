// Stand-in for the vendor face SDK's login request: posts the sign time encrypted with the
// request key, and the wrapped key.
package com.tencent.cloud.huiyansdkface.facelight.net;

import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetGjSecurityManger;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.io.Serializable;

public class LoginRequest {
    public static void requestExec(WeOkHttp client, String url, long signTime, String key, String encKey,
                                   WeReq.Callback<LoginResponse> callback) {
        EnRequestParam param = new EnRequestParam();
        param.encryptedAESKey = encKey;
        try {
            param.requestBody = WbCloudNetGjSecurityManger.base64Encry("{\"signTime\":" + signTime + "}", key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(url).bodyJson(param).execute(callback);
    }

    public static class EnRequestParam {
        public String encryptedAESKey, requestBody;
    }

    public static class LoginResponse implements Serializable {
        public String enMsg, code, msg, debugMsg;
    }
}
