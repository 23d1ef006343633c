/*
 * Holds a recorder and an EncodeStateListener as an AsyncExecutor.ResultCallback for a Boolean
 * result, such as the audio-start result that VideoEncodeTask returns.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume;

import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.AsyncExecutor;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.EncodeStateListener;

public class EncodeTaskCallback implements AsyncExecutor.ResultCallback<Boolean> {

    public final FaceWillVideoRecorder recorder;
    public final EncodeStateListener listener;

    public EncodeTaskCallback(FaceWillVideoRecorder recorder, EncodeStateListener listener) {
        this.recorder = recorder;
        this.listener = listener;
    }

}
