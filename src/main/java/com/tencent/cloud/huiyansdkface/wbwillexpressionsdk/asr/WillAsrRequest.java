/*
 * Sends recorded answer audio to the will-ASR service and turns the reply into a single outcome
 * for the face-will flow. startAsr builds a fresh request key and fires GetWillAsr. The anonymous
 * callback then does one of three things: it retries on network errors, reports a final network
 * error through the fragment's finish callback, or decrypts the reply. A decrypted reply either
 * posts a success task to the UI thread or calls cancelVideoCallback with an error. retryCount and
 * cancelled are instance state shared by every attempt of one WillAsrRequest, because a retry
 * re-enters startAsr on the same object.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.asr;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetGjSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.FaceWillFragment;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.FinishCallbackTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.VideoCancelCallback;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.GetWillAsr;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result.FaceWillAsrResult;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.io.IOException;
import java.util.Properties;

public class WillAsrRequest {

    public static final String TAG = "b";

    /**
     * Handle of the latest attempt; each retry overwrites it with the new request.
     */
    public WeReq request;
    /**
     * Retries made so far; it is sent with each request and only ever incremented here, so a
     * reused instance keeps its count.
     */
    public int retryCount;
    public int maxRetry;
    /**
     * Both callbacks check this first, so once it is true any reply that arrives is dropped with
     * no logging, tracking or listener call.
     */
    public boolean cancelled;

    public WillAsrRequest(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void startAsr(final Context context, int timeout, String answerAudio, String asrRetryNum, AsrListener listener) {

        // A new key is made for each attempt and captured by the callback, because this attempt's
        // reply is decrypted with this same sign.
        final String sign = WbCloudNetSecurityManger.generateKey();
        // The key encrypted for the FaceWillAsr call; it is also attached to the tracking event if
        // decryption fails.
        final String encKey = WbCloudNetGjSecurityManger.encryptAESKey(sign, "FaceWillAsr");

        request = GetWillAsr.requestExec(WeOkHttpProvider.getWeOkHttp(), sign, encKey, false, timeout, answerAudio, asrRetryNum, retryCount, new BaseCallback<GetWillAsr.GetFaceWillAsrResponse>() {
            @Override
            public void onFailed(WeReq request, WeReq.ErrType type, int code, String msg, IOException e) {
                if (cancelled) {
                    return;
                }
                String errMsg = "will asr failed:" + type + "," + code + "," + msg;
                WLogger.d(TAG, errMsg);
                // The first failure is tracked as a network error, and later ones as retry errors
                // tagged with the current count.
                if (retryCount == 0) {
                    KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_asr_network_error", errMsg, null);
                } else {
                    KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_asr_retry_error", "retry=" + retryCount + ";" + errMsg, null);
                }
                // Example with maxRetry 2: the first failure raises retryCount to 1 and retries,
                // and the second raises it to 2 and retries. A third network failure fails 2 < 2
                // and goes to the else branch, so there are three attempts in all.
                if (type == WeReq.ErrType.NETWORK && retryCount < maxRetry) {
                    retryCount++;
                    ((VideoCancelCallback)listener).fragment.faceView.onUpdateNetworkRetry();
                    //链接超时重试
                    startAsr(context, timeout, answerAudio, asrRetryNum, listener);
                } else {
                    // Non-network errors, and network errors after maxRetry retries, end the flow
                    // here; with no finish callback set, the failure is only logged and tracked.
                    WbWillFinishCallback finishCallback = ((VideoCancelCallback)listener).fragment.finishCallback;
                    if (finishCallback != null) {
                        finishCallback.onNativeException(WbFaceInnerError.create("WBFaceErrorDomainCompareNetwork", "51100", "网络异常", type + "," + code + "," + msg));
                    }
                }
            }

            @Override
            public void onSuccess(WeReq request, GetWillAsr.GetFaceWillAsrResponse resp) {

                if (cancelled) {
                    return;
                }

                WLogger.d(TAG, "will asr onSuccess!");
                if (resp != null) {

                    String enMsg = resp.enMsg;
                    // A reply without an encrypted body cannot be decrypted, so it is reported as
                    // a parse error with restart set to false.
                    if (TextUtils.isEmpty(enMsg)) {
                        String msg = "will asr enMsg is null!" + resp.code + "," + resp.msg;
                        WLogger.w(TAG, msg);
                        KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_asr_server_error", msg, null);
                        ((VideoCancelCallback)listener).cancelVideoCallback(false, WbFaceInnerError.create("WBFaceErrorDomainSeverFailed", "51200", "报文解析异常", msg));
                        return;
                    }

                    WLogger.d(TAG, "start decry response");
                    FaceWillAsrResult faceWillAuthResult;
                    try {
                        faceWillAuthResult = WbCloudNetGjSecurityManger.decry(enMsg, FaceWillAsrResult.class, sign);
                        if (faceWillAuthResult == null) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String msg = "decry WillAsr result failed!" + e.toString();
                        WLogger.w(TAG, msg);

                        Properties properties = new Properties();
                        // Records which encrypted key this attempt sent, so a failed decryption
                        // can be matched to its request.
                        properties.setProperty("enKey", null==encKey?"":encKey);
                        KycWaSDK.getInstance().trackCustomKVEvent(context, "faceservice_data_serialize_decry_fail", msg, properties);
                        ((VideoCancelCallback)listener).cancelVideoCallback(false, WbFaceInnerError.create("WBFaceErrorDomainSeverFailed", "11002", "报文解析异常", msg));
                        return;
                    }
                    WLogger.d(TAG, faceWillAuthResult.toString());

                    String asrResult = faceWillAuthResult.result;
                    if (!TextUtils.isEmpty(asrResult)) {

                        // Only "1" counts as success; the finish task is posted to the UI thread
                        // with the callback's answer index.
                        if ("1".equals(asrResult)) {
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_asr_success", null, null);
                            VideoCancelCallback callback = (VideoCancelCallback) listener;
                            WLogger.d("FaceWillFragment", "onAsrSuccess");
                            FaceWillFragment fragment = callback.fragment;
                            String answerIndex = callback.answerIndex;
                            ThreadOperate.runOnUiThread(new FinishCallbackTask(fragment, "1", answerIndex, null));
                        } else {
                            // Any other non-empty result is the one path that calls
                            // cancelVideoCallback with restart true, passing the server's own code
                            // and message as the error.
                            String msg = "WILL ASR failed:" +
                                    "" + faceWillAuthResult.code + ";" +
                                    "" + faceWillAuthResult.msg + ";" +
                                    "" + faceWillAuthResult.asrRetryNum + ";" +
                                    "" + asrResult + ";" +
                                    "" + faceWillAuthResult.requestId;
                            WLogger.w(TAG, msg + ";" + faceWillAuthResult.answer);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_asr_server_error", msg, null);
                            ((VideoCancelCallback)listener).cancelVideoCallback(true, WbFaceInnerError.create("WBFaceErrorDomainSeverFailed", faceWillAuthResult.code, faceWillAuthResult.msg, msg));
                        }
                    } else {
                        // An empty result is reported like the parse errors, with restart false,
                        // but it carries the server's code and message.
                        String msg = "WILL ASR failed:asrResult is null!" +
                                "" + faceWillAuthResult.code + ";" +
                                "" + faceWillAuthResult.msg + ";" +
                                "" + faceWillAuthResult.asrRetryNum + ";" +
                                "" + faceWillAuthResult.requestId;
                        WLogger.w(TAG, msg + ";" + faceWillAuthResult.answer);
                        KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_asr_server_error", msg, null);
                        ((VideoCancelCallback)listener).cancelVideoCallback(false, WbFaceInnerError.create("WBFaceErrorDomainSeverFailed", faceWillAuthResult.code, faceWillAuthResult.msg, msg));
                    }

                } else {
                    String msg = "will asr response is null!";
                    WLogger.e(TAG, msg);
                    KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_asr_server_error", msg, null);
                    ((VideoCancelCallback)listener).cancelVideoCallback(false, WbFaceInnerError.create("WBFaceErrorDomainSeverFailed", "51200", "报文解析异常", msg));
                }

            }
        });
    }
}
