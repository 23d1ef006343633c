/*
 * Uploads the captured videos and check parameters for the final will-and-face comparison as a
 * multipart form POST. The liveness type, lighting judgement, flash data, will type, ASR fields,
 * answer audio and best frame go into FaceWillResultParam. That object is JSON-serialized,
 * encrypted with encryKey and placed in EnRequestParam as the form body. Each non-empty video
 * array becomes its own part. The combined size is reported as a tracking event before the request
 * runs, with netTimeout milliseconds as its call limit.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetGjSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request.FaceWillResultParam;
import com.tencent.cloud.huiyansdkface.wehttp2.BodyReq;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.io.Serializable;

public class GetWillFaceCompareResult {
    private static final String TAG = "GetWillFaceCompareResult";

    public static void requestExec(WeOkHttp weOkHttp, String encryKey, String encryptedAESKey, boolean isSelfGet, int netTimeout, byte[] ytVideoData, byte[] wbVideoData, String videoMd5, String activeType, String luxJudge, FlashReq flashReq, String willType, String noNeedAsr, String asrRetryNum, String answerAudio, String bestFrameBase64, WeReq.Callback<GetFaceWillResultResponse> callback) {
        int allDataSize;
        // Here the order number travels as Tag_orderNo, and the builder switches to form data so
        // file parts can be added.
        BodyReq request = weOkHttp.post(WeOkHttpProvider.getPathEnv() + WeOkHttpProvider.getWillComparePath(isSelfGet) + "?Tag_orderNo=" + Param.getOrderNo() + "&app_id=" + Param.getAppId() + "&version=" + Param.getVersion(isSelfGet)).callTimeoutInMillis(netTimeout).formData();
        FaceWillResultParam params = new FaceWillResultParam();
        params.activeType = activeType;
        params.luxJudge = luxJudge;
        params.flashReqDTO = flashReq;
        params.videoMd5 = videoMd5;
        params.willType = willType;
        params.noNeedAsr = noNeedAsr;
        params.asrRetryNum = asrRetryNum;
        params.answerAudio = answerAudio;
        params.scrnShotImage = bestFrameBase64;
        // A null or zero-length array adds no part; allDataSize starts at 0 and counts only
        // attached video bytes.
        if (ytVideoData == null || ytVideoData.length == 0) {
            WLogger.d(TAG, "null ytVideo");
            allDataSize = 0;
        } else {
            WLogger.d(TAG, "has ytVideo");
            allDataSize = 0 + ytVideoData.length;
            request.addPart("videoFile", "videoFile", ytVideoData, null);
        }
        String videoLog;
        if (wbVideoData == null || wbVideoData.length == 0) {
            videoLog = "null wbVideo";
        } else {
            // Rotation info is set only when wbVideo is attached; otherwise params.rotate keeps
            // whatever value the parameter object had at construction.
            params.rotate = Param.getRolateInfo();
            videoLog = "has wbVideo:" + params.rotate;
            // Example: a 1000-byte ytVideo and a 2000-byte wbVideo give allDataSize 3000.
            allDataSize += wbVideoData.length;
            request.addPart("wbVideo", "wbVideo", wbVideoData, null);
        }
        WLogger.d(TAG, videoLog);
        WLogger.d(TAG, "param=" + params.toString());
        String jsonParam = new WeJson().toJson(params);
        String bodyData = null;
        try {
            bodyData = WbCloudNetGjSecurityManger.base64Encry(jsonParam, encryKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.w(TAG, "encry request failed:" + e.toString());
            KycWaSDK.getInstance().trackCustomKVEvent(null, "faceservice_data_serialize_encry_fail", "encry GetFaceResult failed!" + e.toString(), null);
        }
        EnRequestParam enRequestParam = new EnRequestParam();
        if (isSelfGet) {
            enRequestParam.encryptKey = encryptedAESKey;
            enRequestParam.encryptBody = bodyData;
        } else {
            enRequestParam.encryptedAESKey = encryptedAESKey;
            enRequestParam.requestBody = bodyData;
        }
        // approximate request size: video bytes plus the serialized parameters
        KycWaSDK.getInstance().trackCustomKVEvent(null, "willservice_compare_size", (allDataSize + enRequestParam.toString().length()) + "", null);
        request.body(enRequestParam).execute(callback);
    }

    public static class EnRequestParam {
        public String csrfToken = Param.getCsrfToken();
        public String encryptBody;
        public String encryptKey;
        public String encryptedAESKey;
        public String orderNo = Param.getOrderNo();
        public String requestBody;
        public String version = Param.getVersion(false);

        @Override
        public String toString() {
            // toString lists csrfToken, version, orderNo, encryptedAESKey and requestBody but
            // leaves out encryptKey and encryptBody. The tracked size therefore includes the
            // encrypted body text only in the non-isSelfGet layout.
            return "EnRequestParam{csrfToken='" + this.csrfToken + "', version='" + this.version + "', orderNo='" + this.orderNo + "', encryptedAESKey='" + this.encryptedAESKey + "', requestBody='" + this.requestBody + "'}";
        }
    }

    /**
     * Besides code and messages, this response carries debugMsg and the encrypted result in
     * encryptBody.
     */
    public static class GetFaceWillResultResponse implements Serializable {
        public String code;
        public String debugMsg;
        public String enMsg;
        public String encryptBody;
        public String msg;
    }
}
