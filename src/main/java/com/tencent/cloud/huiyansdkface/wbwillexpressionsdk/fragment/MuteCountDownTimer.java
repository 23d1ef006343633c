/*
 * Counts down a silence window during voice answering. If it runs out, it stops the audio recorder
 * of the owning FaceWillFragment and reports a no-voice error through the fragment's finish
 * callback so the flow can restart.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public class MuteCountDownTimer extends CloudFaceCountDownTimer {
    public final FaceWillFragment fragment;

    public MuteCountDownTimer(FaceWillFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    /**
     * Ticks are ignored; only expiry matters.
     */
    @Override // com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer
    public void onTick(long millisUntilFinished) {
    }

    @Override // com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer
    public void onFinish() {
        WLogger.i("FaceWillFragment", "muteCtd finished!");
        // Recording is cancelled before, and regardless of, the callback check, so a null
        // finishCallback still stops the recorder.
        this.fragment.audioRecorder.cancelRecord();
        if (this.fragment.finishCallback != null) {
            WbFaceInnerError err = new WbFaceInnerError();
            err.domain = "WBFaceErrorDomainNativeProcess";
            err.code = "41102";
            err.desc = "\u6ca1\u6709\u68c0\u6d4b\u5230\u9ea6\u514b\u98ce\u58f0\u97f3";
            err.reason = "MUTE last 5s,voice detect timeout!";
            this.fragment.finishCallback.onNoVoiceRestart(err);
        }
    }
}
