/*
 * Handles MediaPlayer playback errors for WbAudioPlayer. It logs the what/extra pair and forwards
 * it as "what,extra" to the completion callback, which it casts to AudioPlayErrorCallback. It then
 * stops the owning player.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume;

import android.media.MediaPlayer;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.AudioPlayErrorCallback;

public class AudioPlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final WbAudioPlayer player;
    public final WbAudioPlayer.PlayerCompletionCallback errorCallback;

    public AudioPlayerErrorListener(WbAudioPlayer player, WbAudioPlayer.PlayerCompletionCallback errorCallback) {
        this.player = player;
        this.errorCallback = errorCallback;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        WLogger.e("WbAudioPlayer", "audioInfoPlayer error:" + what + "," + extra);
        ((AudioPlayErrorCallback) errorCallback).onPlayError("play error", what + "," + extra);
        player.stop();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
