/*
 * Moves the will-check screen into its answer phase when the prompt audio finishes playing. It
 * reaches the fragment through the completion callback and branches on the fragment's willType.
 * Type "0" shows the answer tip and a reset wave, creates the upload countdown if there is none,
 * and starts answer recording. Type "1" starts the will countdown. Type "2" installs a nod
 * detector, swaps in the nod animation and starts the answer progress. After the branch the player
 * is stopped and released.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume;

import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillProcessCallback;
import com.tencent.cloud.huiyansdkface.facelivesdk.R;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.AudioPlayErrorCallback;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.FaceWillFragment;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.NodActDetectListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.RecordCountDownTimer;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.widget.WaveView;

public class AudioPlayCompletionListener implements MediaPlayer.OnCompletionListener {

    public final WbAudioPlayer.PlayerCompletionCallback callback;
    public final WbAudioPlayer player;

    public AudioPlayCompletionListener(WbAudioPlayer player, WbAudioPlayer.PlayerCompletionCallback callback) {
        this.player = player;
        this.callback = callback;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        WLogger.d("WbAudioPlayer", "audioInfoPlayer play end!");
        // The cast needs the callback given to the constructor to be an AudioPlayErrorCallback;
        // any other PlayerCompletionCallback implementation throws ClassCastException here.
        AudioPlayErrorCallback playCallback = (AudioPlayErrorCallback) this.callback;
        WLogger.i("FaceWillFragment", "onPlayFinish");
        FaceWillFragment.setAnswering(playCallback.fragment, false);
        playCallback.fragment.expressTextView.setHorizontalScrollBarEnabled(true);
        FaceWillFragment fragment = playCallback.fragment;
        // "0": answer a question, "2": nod
        if ("0".equals(fragment.willType)) {
            WLogger.i("FaceWillFragment", "startDetectAnswerAndUpload");
            WbWillProcessCallback processCallback = fragment.processCallback;
            if (processCallback != null) {
                processCallback.onEnterWillAnswer(0, null);
            }
            fragment.faceView.onUpdateTip(fragment.uiTips.kyc_will_answer_question);
            ((Animatable) fragment.playingAniImage.getDrawable()).stop();
            // The playing animation is hidden and the wave shown in its place, because the
            // answer's audio levels are drawn on the wave from now on.
            fragment.playingAniImage.setVisibility(View.GONE);
            fragment.waveView.setVisibility(View.VISIBLE);
            WaveView waveView = fragment.waveView;
            // reset the wave animation
            synchronized (waveView) {
                waveView.pendingHeights.clear();
                // Refills the bars from their base heights so the wave starts flat rather than
                // showing the levels of an earlier answer.
                waveView.fillHeights(waveView.heights, waveView.baseHeights);
                waveView.postInvalidate();
            }
            // An existing upload countdown is kept, so only one timer runs even if playback
            // completes more than once.
            if (fragment.willUploadCountDown == null) {
                long answerTime = fragment.playModeWaitTime;
                // The second argument is half the answer time, so a playModeWaitTime of 10000 is
                // passed as 10000 and 5000.
                fragment.willUploadCountDown = new RecordCountDownTimer(fragment, answerTime, answerTime / 2L).start();
            }
            // Recording is given the same playModeWaitTime as the upload countdown.
            fragment.startAnswerRecording(fragment.playModeWaitTime, true);
        } else if ("1".equals(fragment.willType)) {
            // Type "1" only starts the fragment's will countdown; no tip, animation or recording
            // is set up in this branch.
            FaceWillFragment.startWillCountdown(fragment);
        } else if ("2".equals(fragment.willType)) {
            WLogger.i("FaceWillFragment", "startWillNod");
            NodActDetectListener nodController = new NodActDetectListener(fragment);
            // The nod detector is stored on the fragment before the process callback receives it,
            // so both refer to the same instance.
            fragment.actDetectListener = nodController;
            WbWillProcessCallback processCallback = fragment.processCallback;
            if (processCallback != null) {
                processCallback.onEnterWillAnswer(2, nodController);
            }
            fragment.faceView.onUpdateTip(fragment.uiTips.kyc_will_answer_nod);
            ((Animatable) fragment.playingAniImage.getDrawable()).stop();
            // The stopped playing animation is replaced with the nod animation drawable, which is
            // then started.
            fragment.playingAniImage.setImageResource(R.drawable.wbcf_will_nod_ani);
            ((Animatable) fragment.playingAniImage.getDrawable()).start();
            fragment.startAnswerProgress(fragment.playModeWaitTime);
        }
        // Runs after whichever branch was taken, and also when willType matches none of them.
        this.player.stop();
    }
}
