/*
 * Limits the length of the fragment's video recording: when the countdown expires it calls
 * stopRecordVideo on the owning FaceWillFragment, and intermediate ticks are ignored.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;

public class RecordCountDownTimer extends CloudFaceCountDownTimer {
    public final FaceWillFragment fragment;

    public RecordCountDownTimer(FaceWillFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override // com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer
    public void onTick(long millisUntilFinished) {
    }

    @Override // com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer
    public void onFinish() {
        this.fragment.stopRecordVideo();
    }
}
