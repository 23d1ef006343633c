/*
 * Countdown whose only work is in onFinish. When the pre-answer countdown ends, it stops the
 * fragment's schedule timer and hides the countdown. It then shows the wave view for willType "3",
 * or the animated play drawable otherwise. If the fragment is still added, it pins the text view's
 * height and starts the drop animation. BottomMarginUpdateListener moves the layout each frame,
 * and PlayAudioAnimatorListener starts reading or playback when the animation ends.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import android.animation.ValueAnimator;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.facelivesdk.R;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.widget.WaveView;

public class PlayAudioCountdownTimer extends CloudFaceCountDownTimer {

    public final FaceWillFragment fragment;

    public PlayAudioCountdownTimer(FaceWillFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long l) {
    }

    @Override
    public void onFinish() {
        // 停止倒计时刷新
        if (fragment.scheduleTimer != null) {
            // The timer is cancelled and the field nulled so later null checks see no running
            // schedule timer.
            fragment.scheduleTimer.cancel();
            fragment.scheduleTimer = null;
        }
        // 播放音频
        fragment.countDownLayout.setVisibility(View.GONE);
        WLogger.i("FaceWillFragment", "startPlayAudioAndShowAni");
        LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) fragment.expressTextView.getLayoutParams();
        textLayoutParams.bottomMargin = 0;
        fragment.expressTextView.setLayoutParams(textLayoutParams);
        if ("3".equals(fragment.willType)) {
            fragment.playingAniImage.setVisibility(View.GONE);
            fragment.waveView.setVisibility(View.VISIBLE);
            WaveView waveView = fragment.waveView;
            // Locking the wave view keeps other code synchronized on it out while pending heights
            // are cleared and heights are refilled from baseHeights; postInvalidate requests the
            // redraw from any thread.
            synchronized (waveView) {
                waveView.pendingHeights.clear();
                waveView.fillHeights(waveView.heights, waveView.baseHeights);
                waveView.postInvalidate();
            }
        } else {
            fragment.faceView.onUpdateTip(fragment.uiTips.kyc_will_listen_and_confirm);
            fragment.playingAniImage.setImageResource(R.drawable.wbcf_will_play_ani);
            ((Animatable) fragment.playingAniImage.getDrawable()).start();
        }
        // When the fragment is detached, no drop animation starts, so PlayAudioAnimatorListener
        // never runs and neither audio nor recording is started from here.
        if (!fragment.isAdded()) {
            WLogger.w("FaceWillFragment", "createDropAni willFragemnt not added()!");
        } else {
            WLogger.d("FaceWillFragment", "createDropAni");
            int height = fragment.expressTextView.getHeight();
            WLogger.d("FaceWillFragment", "height:" + height);
            ViewGroup.LayoutParams heightParams = fragment.expressTextView.getLayoutParams();
            // The text view is fixed at its current measured height while its container's margin
            // is animated.
            heightParams.height = height;
            fragment.expressTextView.setLayoutParams(heightParams);
            int bottomMargin = ((RelativeLayout.LayoutParams) fragment.textAniContainer.getLayoutParams()).bottomMargin;
            WLogger.d("FaceWillFragment", "marginBottom=" + bottomMargin);
            // Animates from 0 to the container's current bottom margin, e.g. 0 to 120;
            // BottomMarginUpdateListener turns this into margin 120 to 0 and audio layout height 0
            // to 120.
            fragment.textAnimator = ValueAnimator.ofInt(0, bottomMargin);
            fragment.textAnimator.addUpdateListener(new BottomMarginUpdateListener(fragment, bottomMargin));
            fragment.textAnimator.addListener(new PlayAudioAnimatorListener(fragment));
            fragment.textAnimator.start();
        }
    }
}
