// Stand-in for the vendor face SDK's count-down timer: hands on to android.os.CountDownTimer
// (main looper).
package com.tencent.cloud.huiyansdkface.facelight.common;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

public abstract class CloudFaceCountDownTimer {
    private final CountDownTimer timer;

    public CloudFaceCountDownTimer(long millisInFuture, long interval) {
        timer = new CountDownTimer(millisInFuture, interval) {
            @Override public void onTick(long left) { CloudFaceCountDownTimer.this.onTick(left); }
            @Override public void onFinish() { CloudFaceCountDownTimer.this.onFinish(); }
        };
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public CloudFaceCountDownTimer start() {
        if (Looper.myLooper() == Looper.getMainLooper()) timer.start();
        else new Handler(Looper.getMainLooper()).post(timer::start);
        return this;
    }

    public void cancel() { timer.cancel(); }
}
