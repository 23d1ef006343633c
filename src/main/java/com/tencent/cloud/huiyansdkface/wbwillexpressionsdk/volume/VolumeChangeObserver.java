/*
 * Reads and sets the music stream volume as a fraction of its maximum, and reacts to system volume
 * changes on that stream. VolumeChangeReceiver holds the observer only weakly. On a matching
 * broadcast it reads the fraction through getCurrentMusicVolume and casts the observer's listener
 * to FaceWillFragment. If that fragment is answering, has not passed its volume check, and the
 * fraction is at or below lowestPlayVolThre, it reports error 41106 through the fragment's finish
 * callback.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.FaceWillFragment;

import java.lang.ref.WeakReference;

/**
 * 界面显示直接改变音量
 */
public class VolumeChangeObserver {
    public Context context;

    /**
     * Every read and write here, and the receiver's stream match, use this stream type.
     */
    public int streamType = AudioManager.STREAM_MUSIC;

    public AudioManager audioManager;

    public VolumeChangeReceiver receiver;

    public VolumeChangeListener volumeListener;

    public boolean muted = false;
    public boolean registered;

    public VolumeChangeObserver(Context context) {
        this.context = context;
        // If the service lookup yields null, getCurrentMusicVolume returns 0 and setMusicVolume
        // returns false, because both calls there throw and are caught.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 获取系统音量
     */
    public float getCurrentMusicVolume() {
        if (audioManager == null) {
            WLogger.e("VolumeChangeObserver", "getCurrentMusicVolume:mAudioManager is null!");
            return 0;
        }
        int cur;
        // The fallback of 15 applies only when getStreamMaxVolume throws, and cur is then 0, so
        // the result is 0.
        int max = 15;
        try {
            max = audioManager.getStreamMaxVolume(streamType);
            cur = audioManager.getStreamVolume(streamType);
        } catch (Exception e) {
            e.printStackTrace();
            cur = 0;
        }
        WLogger.d("VolumeChangeObserver", "cur=" + cur + ",max=" + max);
        float percent = (float) cur / max;
        // Rounds to one decimal place: cur 7 and max 15 give 0.4667, then round(4.667) = 5, so the
        // result is 0.5.
        int value = Math.round(percent * 10.0f);
        float result = value / 10.0f;
        WLogger.d("VolumeChangeObserver", "percent=" + percent + ";intValue=" + value + ";result=" + result);
        return result;

    }

    /**
     * 设置系统音量；参数为最大音量的比例
     */
    public boolean setMusicVolume(float volume) {
        WLogger.i("VolumeChangeObserver", "set Volume percent:" + volume);
        int max;
        try {
            max = audioManager.getStreamMaxVolume(streamType);
        } catch (Exception e) {
            e.printStackTrace();
            max = 15;
        }
        // The cast truncates: max 15 at volume 0.5 gives 7.5, which becomes level 7; flags 0 asks
        // for no volume UI.
        int set = (int) (max * volume);
        WLogger.i("VolumeChangeObserver", "max=" + max + ",set Volume=" + set);
        try {
            audioManager.setStreamVolume(streamType, set, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // false tells the caller the level was not applied.
            return false;
        }
        return true;
    }

    public static class VolumeChangeReceiver extends BroadcastReceiver {

        /**
         * A weak reference, so a registered receiver does not by itself keep the observer
         * reachable; once it is collected, broadcasts are ignored.
         */
        public WeakReference<VolumeChangeObserver> observerRef;

        public int streamType;

        public VolumeChangeReceiver(VolumeChangeObserver observer, int streamType) {
            observerRef = new WeakReference<VolumeChangeObserver>(observer);
            this.streamType = streamType;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                // A broadcast without the extra yields -1, which matches no real stream and is
                // ignored.
                int changedStreamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                if (changedStreamType == streamType) {
                    VolumeChangeObserver volumeObserver = observerRef.get();
                    if (volumeObserver != null) {
                        VolumeChangeListener listener = volumeObserver.volumeListener;
                        if (listener != null) {
                            float volume = volumeObserver.getCurrentMusicVolume();
                            if (volume >= 0) {
                                FaceWillFragment fragment = (FaceWillFragment) listener;
                                // 未通过音量检查时才检查
                                if (!fragment.passVolCheck) {
                                    WLogger.d("FaceWillFragment", "check play audio Volume:" + volume);
                                    // The comparison is inclusive: with a threshold of 0.2, a
                                    // reading of exactly 0.2 already triggers the 41106 restart.
                                    if (fragment.answering && volume <= fragment.lowestPlayVolThre) {
                                        WLogger.e("FaceWillFragment", "lower than threshold!");
                                        if (fragment.finishCallback != null) {
                                            WbFaceInnerError faceInnerError = new WbFaceInnerError();
                                            faceInnerError.domain = "WBFaceErrorDomainNativeProcess";
                                            faceInnerError.code = "41106";
                                            faceInnerError.desc = "播报音量太低，用户主动退出";
                                            faceInnerError.reason = "播报音量太低，用户主动退出";
                                            fragment.finishCallback.onNoVoiceRestart(faceInnerError);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * An empty marker type; the receiver casts it to FaceWillFragment, so any other implementation
     * would fail at the cast.
     */
    public interface VolumeChangeListener {
    }
}
