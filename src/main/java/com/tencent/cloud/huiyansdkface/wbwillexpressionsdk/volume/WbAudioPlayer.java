package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume;

import android.media.MediaPlayer;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

/**
 * 音频播放工具类
 */

public class WbAudioPlayer {

    public MediaPlayer mediaPlayer;

    /**
     * Can be called repeatedly: once released, the field is null and later calls do nothing. If
     * stop throws, the player is still released.
     */
    public void stop() {
        if (mediaPlayer != null) {
            WLogger.d("WbAudioPlayer", "stopPlay");
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }

        }
    }

    public interface PlayerCompletionCallback {
        void onPrepareError(String what, String extra);

        void onPlayError(String what, String extra);

    }
}
