/*
 * Stops the recorder's video encoder through stopEncoding(true) when it is run, and only logs when
 * the recorder has no encoder.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WillVideoEncoder;

public class AudioRecordTask implements Runnable {

    public final FaceWillVideoRecorder recorder;

    public AudioRecordTask(FaceWillVideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        WLogger.d("WbVideoAudioRecorder", "stopWork singleVideoEncodeThreadExecutor run");
        WillVideoEncoder videoEncoder = recorder.videoEncoder;
        if (videoEncoder != null) {
            // The true flag here differs from cancelRecord, which calls stopEncoding(false) on the
            // same executor.
            videoEncoder.stopEncoding(true);
        } else {
            WLogger.d("WbVideoAudioRecorder", "stopWork video Encoder =null");
        }
    }
}
