/*
 * Runnable that switches the screen from answering to waiting for speech recognition. It shows the
 * ASR wait tip, hides the answer progress bar, resets and hides the wave view, and shows the ASR
 * progress bar.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import android.view.View;

// 语音识别中任务处理
public class ShowAsrWaitTipTask implements Runnable {

    public final FaceWillFragment fragment;

    public ShowAsrWaitTipTask(FaceWillFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.faceView.onUpdateTip(fragment.uiTips.kyc_will_asr_wait_tip);
        fragment.answerProgressBar.setVisibility(View.GONE);
        fragment.waveView.resetHeights();
        fragment.waveView.setVisibility(View.GONE);
        fragment.asrProgressBar.setVisibility(View.VISIBLE);
    }
}
