/*
 * Starts the answer phase when the question text's drop animation ends. For willType "3"
 * (reading), it notifies the process callback, starts video recording, starts a timed answer
 * recording and scrolls the text. For any other type, it raises the music volume to a minimum and
 * rebuilds the fragment's MediaPlayer from the Base64 question audio via a temp WAV file. It then
 * prepares and starts that player synchronously and reports failures through
 * AudioPlayErrorCallback. Video recording starts whatever the audio outcome. A cancel seen before
 * the end suppresses all of this.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import android.animation.Animator;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Base64;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.AudioPlayCompletionListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.AudioPlayerErrorListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.WbAudioPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 播放音频动画监听器
 */
public class PlayAudioAnimatorListener implements Animator.AnimatorListener {

    /**
     * Set by onAnimationCancel; Android calls onAnimationEnd after a cancel too, so this flag is
     * what keeps a cancelled drop from starting the answer phase.
     */
    public boolean cancelled; // 是否已经取消动画
    public final FaceWillFragment fragment;

    public PlayAudioAnimatorListener(FaceWillFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // do nothing
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        WLogger.d("FaceWillFragment", "drop animator end!");
        if (cancelled) { // 已经取消了动画，啥也不做
            return;
        }
        if ("3".equals(fragment.willType)) { // 朗读不需要播放音频
            KycWaSDK.getInstance().trackCustomKVEvent(fragment.appContext, "willpage_read_enter", null, null);
            if (fragment.processCallback != null) {
                fragment.processCallback.onEnterWillAnswer(3, null);
            }
            // 开始录制视频
            fragment.startRecordVideo();
            // 朗读有超时，按朗读超时计算
            long readTime = (long) (fragment.question.length() / fragment.readSpeed * 1000 + fragment.readExtraTime);
            WLogger.d("FaceWillFragment", "read timeout =" + readTime);
            fragment.startAnswerRecording(readTime, false);
            fragment.startTextScroll();
        } else { // 播放音频
            WLogger.i("FaceWillFragment", "startPlayAudioInfo");
            // The current level is kept in volumeLevel before it may be raised; e.g. level 2 with
            // playVolThreshold 5 sets the music volume to 5, while level 7 is left unchanged.
            fragment.volumeLevel = fragment.volumeObserver.getCurrentMusicVolume();
            WLogger.d("FaceWillFragment", "curVolume =" + fragment.volumeLevel);
            // 当前音量比音频可播放最小音量小，则调整音量
            if (fragment.volumeLevel < fragment.playVolThreshold) {
                fragment.volumeObserver.setMusicVolume(fragment.playVolThreshold);
            } else {
                WLogger.i("FaceWillFragment", "current volume is satisfied,no need change.");
            }
            // speakerOn selects the voice-call stream; -1 means leave the stream type unset.
            int streamType = fragment.speakerOn ? AudioManager.STREAM_VOICE_CALL : -1;
            // 开始播放音频
            WbAudioPlayer player = fragment.audioPlayer;
            String audioData = fragment.questionAudio;
            AudioPlayErrorCallback playCallback = new AudioPlayErrorCallback(fragment);
            // Any earlier player is stopped if playing and then released, so only one MediaPlayer
            // is held at a time; an exception here is printed and the field is overwritten below
            // anyway.
            if (player.mediaPlayer != null) {
                WLogger.w("WbAudioPlayer", "audioInfoPlayer already exist!");
                boolean playing = player.mediaPlayer.isPlaying();
                try {
                    if (playing) {
                        WLogger.w("WbAudioPlayer", "audioInfoPlayer is already playing");
                        player.mediaPlayer.stop();
                    }
                    player.mediaPlayer.release();
                    player.mediaPlayer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            WLogger.d("WbAudioPlayer", "init audioInfoPlayer:" + streamType);
            player.mediaPlayer = new MediaPlayer();
            // The error and completion listeners share the same AudioPlayErrorCallback that the
            // synchronous setup and start failures below use.
            player.mediaPlayer.setOnErrorListener(new AudioPlayerErrorListener(player, playCallback));
            player.mediaPlayer.setOnCompletionListener(new AudioPlayCompletionListener(player, playCallback));
            // 负数表示不指定音频流类型
            if (streamType >= 0) {
                player.mediaPlayer.setAudioStreamType(streamType);
            }
            player.mediaPlayer.setLooping(false);
            // errorType stays null on success; the first failing stage names it, and prepare is
            // skipped once source setup has failed, so only one onPrepareError call is made.
            String errorType = null;
            String errorReason = null;
            try {
                byte[] audioBytes = Base64.decode(audioData, Base64.NO_WRAP);
                // The decoded bytes are written to a temp file marked for deletion on VM exit, and
                // the player receives that file's descriptor; the input stream is closed as soon
                // as setDataSource returns.
                File file = File.createTempFile("question", ".wav");
                file.deleteOnExit();
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    outputStream.write(audioBytes);
                }
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    player.mediaPlayer.setDataSource(inputStream.getFD());
                }
            } catch (Exception e) {
                e.printStackTrace();
                WLogger.e("WbAudioPlayer", "audioInfoPlayer source error:" + e.getMessage());
                errorReason = e.toString();
                errorType = "setDataSource error";
            }
            if (errorType == null) {
                try {
                    player.mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    errorReason = e.toString();
                    errorType = "prepare error";
                }
            }
            if (errorType != null) {
                playCallback.onPrepareError(errorType, errorReason);
            } else {
                // getDuration is in milliseconds and is stored as the fragment's totalTime.
                int duration = player.mediaPlayer.getDuration();
                WLogger.d("FaceWillFragment", "audio prepared:" + duration);
                playCallback.fragment.totalTime = duration;
                // A start failure goes to onPlayError, which also clears answering; the play
                // tracking event and text scrolling follow only a successful start.
                boolean started = true;
                try {
                    player.mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    playCallback.onPlayError("start play error", e.toString());
                    started = false;
                }
                if (started) {
                    WLogger.i("FaceWillFragment", "onStartPlay");
                    KycWaSDK.getInstance().trackCustomKVEvent(playCallback.fragment.appContext, "willpage_play_enter", null, null);
                    playCallback.fragment.startTextScroll();
                }
            }
            // 并且开启录制视频
            fragment.startRecordVideo();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        WLogger.d("FaceWillFragment", "drop animator cancel!");
        // Only the flag is set here; the onAnimationEnd call that follows reads it and returns
        // early.
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        // do nothing
    }

}
