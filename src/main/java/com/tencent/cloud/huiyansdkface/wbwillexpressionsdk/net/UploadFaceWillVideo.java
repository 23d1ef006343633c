/*
 * Uploads a recorded video file, identified by its MD5, as a multipart form POST. The MD5 is
 * serialized into FaceWillVideoUploadParam, encrypted with encryKey, and wrapped with the
 * encrypted AES key in EnRequestParam. The file at videoPath becomes a form part. The result,
 * including a bizSeqNo, arrives through the callback as UploadWillVideoResponse.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetGjSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request.FaceWillVideoUploadParam;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.BodyReq;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.io.File;
import java.io.Serializable;

public class UploadFaceWillVideo {
    public static void requestExec(WeOkHttp weOkHttp, String encryKey, String encryptedAESKey, boolean isSelfGet, int netTimeout, String videoMd5, String videoPath, BaseCallback<UploadWillVideoResponse> callback) {
        // Here isSelfGet only changes the version in the URL; it does not select the body layout.
        BodyReq request = weOkHttp.post(WeOkHttpProvider.getPathEnv() + WeOkHttpProvider.getWillUploadVideoPath() + "?app_id=" + Param.getAppId() + "&version=" + Param.getVersion(isSelfGet) + "&order_no=" + Param.getOrderNo()).callTimeoutInMillis(netTimeout).formData();
        FaceWillVideoUploadParam param = new FaceWillVideoUploadParam();
        param.videoMd5 = videoMd5;
        String jsonParam = new WeJson().toJson(param);
        String bodyData = null;
        try {
            bodyData = WbCloudNetGjSecurityManger.base64Encry(jsonParam, encryKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.w("UploadFaceWillVideo", "encry request failed:" + e.toString());
            KycWaSDK.getInstance().trackCustomKVEvent(null, "faceservice_data_serialize_encry_fail", "encry UploadFaceWillVideo failed!" + e.toString(), null);
        }
        EnRequestParam enRequestParam = new EnRequestParam();
        // The wrapper always uses encryptedAESKey and requestBody, whatever value isSelfGet has.
        enRequestParam.encryptedAESKey = encryptedAESKey;
        enRequestParam.requestBody = bodyData;
        // If attaching the file throws, the caller is told of the failure and nothing is sent.
        try {
            request.addPart("videoFile", "videoFile", new File(videoPath), null);
        } catch (Exception e) {
            e.printStackTrace();
            // The failure goes through onFailed with ErrType.LOCAL, 0 and the exception text.
            callback.onFailed(null, WeReq.ErrType.LOCAL, 0, e.toString(), null);
            return;
        }
        // netTimeout also bounds this upload call, in milliseconds.
        request.body(enRequestParam).execute(callback);
    }

    /**
     * csrfToken and version are captured from Param when this wrapper is built; version uses
     * getVersion(false) regardless of isSelfGet.
     */
    public static class EnRequestParam {
        public String csrfToken = Param.getCsrfToken();
        public String encryptedAESKey;
        public String requestBody;
        public String version = Param.getVersion(false);
    }

    public static class UploadWillVideoResponse implements Serializable {
        public String bizSeqNo;
        public String code;
        public String enMsg;
        public String msg;
    }
}
