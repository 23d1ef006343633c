/*
 * Turns audio player failures into a log line, a tracking event and, when the fragment has a
 * finish callback, a native exception carrying a domain, code, description and reason. Prepare
 * failures and play failures differ by event name, code and description. Only a play failure also
 * calls setAnswering with false on the fragment.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.WbAudioPlayer;

// 音频播放错误后的回调
public class AudioPlayErrorCallback implements WbAudioPlayer.PlayerCompletionCallback {

    /**
     * Fragment whose appContext and finishCallback every report uses; both are read at call time,
     * so a callback set after construction is still seen.
     */
    public final FaceWillFragment fragment;

    public AudioPlayErrorCallback(FaceWillFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepareError(String what, String extra) {
        WLogger.e("FaceWillFragment", "onPrepareError:" + what + "," + extra);
        // what and extra are joined with ";" for tracking but with "," for the error reason, e.g.
        // "prepare error" and "java.io.IOException" give "prepare error;java.io.IOException" and
        // "prepare error,java.io.IOException".
        KycWaSDK.getInstance().trackCustomKVEvent(fragment.appContext, "willpage_play_prepare_exception", what + ";" + extra, null);
        // 主动抛出异常，播放失败，业务方根据code判断
        if (fragment.finishCallback != null) {
            WbFaceInnerError wbSDKError = new WbFaceInnerError();
            wbSDKError.domain = "WBFaceErrorDomainNativeProcess";
            wbSDKError.code = "41103";
            wbSDKError.desc = "播报音频文件加载失败";
            wbSDKError.reason = what + "," + extra;
            fragment.finishCallback.onNativeException(wbSDKError);
        }

    }

    @Override
    public void onPlayError(String what, String extra) {
        WLogger.e("FaceWillFragment", "onPlayError:" + what + "," + extra);
        FaceWillFragment.setAnswering(fragment, false);
        // 埋点
        KycWaSDK.getInstance().trackCustomKVEvent(fragment.appContext, "willpage_play_error", what + ";" + extra, null);
        // 主动抛出异常，播放失败，业务方根据code判断
        if (fragment.finishCallback != null) {
            WbFaceInnerError wbSDKError = new WbFaceInnerError();
            wbSDKError.domain = "WBFaceErrorDomainNativeProcess";
            wbSDKError.code = "41104";
            wbSDKError.desc = "麦克风被占用，音频播报失败";
            wbSDKError.reason = what + "," + extra;
            fragment.finishCallback.onNativeException(wbSDKError);
        }
    }
}
