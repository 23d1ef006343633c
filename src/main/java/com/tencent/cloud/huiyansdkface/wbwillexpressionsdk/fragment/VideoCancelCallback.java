/*
 * Handles the end of a cancelled video recording. It first detaches the video callback from the
 * recorder's encoder. It then either asks the finish callback to restart the answer round or
 * reports the given error as a native exception.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.asr.AsrListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WillVideoEncoder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.FaceWillVideoRecorder;

// 处理取消录像回调
public class VideoCancelCallback implements AsrListener {

    public final String answerIndex;
    public final FaceWillFragment fragment;

    public VideoCancelCallback(FaceWillFragment fragment, String answerIndex) {
        this.fragment = fragment;
        this.answerIndex = answerIndex;
    }

    @Override
    public void cancelVideoCallback(boolean isRestart, WbFaceInnerError error) {
        FaceWillVideoRecorder recorder = fragment.audioRecorder;
        // Reads recorder.videoEncoder directly, so recorder must be non-null here.
        WLogger.d("WbVideoAudioRecorder", "cancelVideoCallback:" + recorder.videoEncoder);
        WillVideoEncoder videoRecorder = recorder.videoEncoder;
        // A null encoder is skipped, so a cancel before any encoder exists still reaches the
        // finish callback.
        if (videoRecorder != null) {
            videoRecorder.videoCallback = null;
        }
        // With isRestart true the error argument is ignored; with false it is passed on unchanged;
        // with no finish callback neither branch does anything further.
        if (isRestart) { // 取消录像，重新开启新一轮识别
            if (fragment.finishCallback != null) {
                fragment.finishCallback.onAnswerErrorRestart();
            }
        } else { // 直接报退出
            if (fragment.finishCallback != null) {
                fragment.finishCallback.onNativeException(error);
            }
        }
    }
}
