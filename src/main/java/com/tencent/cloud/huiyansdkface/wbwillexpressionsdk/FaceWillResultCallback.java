/*
 * Turns the will-resource response into one ProcessCallback outcome. callback casts the raw result
 * to FaceWillResResult and passes it to processResData, together with the owner and callback from
 * the holder. processResData checks, in order, the response code, the content list, the will type
 * and the first question's audio. It records a success or server-error event and then calls
 * onSuccess or onFailed. A null response produces no event and no callback at all.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetGjSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillRes;
import com.tencent.cloud.huiyansdkface.facelight.provider.ProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result.FaceWillResResult;

// 意愿资源请求结果处理回调
public class FaceWillResultCallback implements WbCloudNetGjSecurityManger.ResultCallback {
    /**
     * Supplies the WbFaceWillImpl owner, whose context and uiTips feed event tracking and error
     * text, and the ProcessCallback that receives the outcome.
     */
    public final WbFaceWillImpl.WillResCallback callbackHolder;

    public FaceWillResultCallback(WbFaceWillImpl.WillResCallback callbackHolder) {
        this.callbackHolder = callbackHolder;
    }

    @Override
    public void callback(Object result) {
        // The cast fails with ClassCastException if another result type is delivered; a null
        // result passes through and is silently ignored below.
        processResData((FaceWillResResult) result, callbackHolder.owner, callbackHolder.callback);
    }

    private void processResData(FaceWillResResult getWillResResult, WbFaceWillImpl wbFaceWillImpl,
                                ProcessCallback callback) {
        WLogger.d("WbFaceWillImpl", "processResData");

        // Without this branch firing, neither onSuccess nor onFailed is called, so a caller
        // waiting on the callback gets nothing for a null response.
        if (getWillResResult != null) {
            // code非空，且等于0时，取回成功；否则失败
            WbFaceInnerError faceInnerError = null;
            // A null or empty code counts as a server error with the fixed code "31200", not as a
            // server-supplied code.
            if (TextUtils.isEmpty(getWillResResult.code)) {
                String error = "GetWillRes code is null!";
                WLogger.w("WbFaceWillImpl", error);
                KycWaSDK.getInstance().trackCustomKVEvent(wbFaceWillImpl.context, "willservice_get_will_res_server_error", error, null);
                // 业务内部定义的错误
                faceInnerError = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer", "31200",
                        wbFaceWillImpl.uiTips.kyc_get_error, error);
            } else if (getWillResResult.code.equals("0")) {
                String willType = getWillResResult.willType;
                WbFaceWillContent[] faceWillContents = getWillResResult.willContentList;
                // A null or empty content list fails with "31200" even when the code is "0".
                if (faceWillContents != null && faceWillContents.length > 0) {
                    // Only the four types "0" to "3" are accepted; for example "4" yields the
                    // reason "illegal willType!4" with code "31200".
                    if ("0".equals(willType) || "1".equals(willType) || "2".equals(willType) ||
                            "3".equals(willType)) {
                        WLogger.d("WbFaceWillImpl", "will mode:" + willType);
                        // 只取第一个问题
                        WbFaceWillContent faceWillContent = faceWillContents[0];
                        // 检查相应内容没问题
                        if ("3".equals(willType) || !TextUtils.isEmpty(faceWillContent.questionAudio)) {
                            WbFaceWillRes faceWillRes = new WbFaceWillRes();
                            faceWillRes.willType = willType;
                            faceWillRes.content = faceWillContent;
                            KycWaSDK.getInstance().trackCustomKVEvent(wbFaceWillImpl.context, "willservice_get_will_res_success", null, null);
                            callback.onSuccess(faceWillRes);
                            // Returning here is what skips onFailed below; every other path leaves
                            // faceInnerError assigned.
                            return;
                        } else {
                            String err = "GetWillRes question audio is null!";
                            KycWaSDK.getInstance().trackCustomKVEvent(wbFaceWillImpl.context, "willservice_get_will_res_server_error", err, null);
                            // 业务内部定义的错误
                            faceInnerError = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer", "31200",
                                    wbFaceWillImpl.uiTips.kyc_get_error, err);
                        }
                    } else {
                        String error = "illegal willType!" + willType;
                        WLogger.e("WbFaceWillImpl", error);
                        KycWaSDK.getInstance().trackCustomKVEvent(wbFaceWillImpl.context, "willservice_get_will_res_server_error", error, null);
                        // 业务内部定义的错误
                        faceInnerError = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer", "31200",
                                wbFaceWillImpl.uiTips.kyc_get_error, error);
                    }
                } else {
                    String error = "no WbFaceWillContents!";
                    WLogger.e("WbFaceWillImpl", error);
                    // The tracked event and the error reason use a different message from the log
                    // line just above.
                    KycWaSDK.getInstance().trackCustomKVEvent(wbFaceWillImpl.context, "willservice_get_will_res_server_error", "GetWillRes WbFaceWillContents is null!", null);
                    // 业务内部定义的错误
                    faceInnerError = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer", "31200",
                            wbFaceWillImpl.uiTips.kyc_get_error, "GetWillRes WbFaceWillContents is null!");
                }
            } else {
                // A non-zero code is passed through as the error code, and the reason joins code
                // and msg with no separator, e.g. "66660004" and "timeout" give "66660004timeout".
                WLogger.w("WbFaceWillImpl", "code:" + getWillResResult.code + "; Msg: " + getWillResResult.msg);
                KycWaSDK.getInstance().trackCustomKVEvent(wbFaceWillImpl.context, "willservice_get_will_res_server_error", getWillResResult.code +
                        getWillResResult.msg, null);
                // 业务内部定义的错误
                faceInnerError = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer", getWillResResult.code,
                        wbFaceWillImpl.uiTips.kyc_get_error, getWillResResult.code + getWillResResult.msg);
            }

            // Reached only on failure paths, each of which has assigned faceInnerError.
            callback.onFailed(faceInnerError);
        }
    }
}
