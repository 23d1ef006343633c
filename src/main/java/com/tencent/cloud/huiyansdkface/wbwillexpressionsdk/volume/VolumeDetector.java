/*
 * Holds voice-detection settings and state for one recorded answer, and ends that answer in
 * finishDetect. Only the first finishDetect call acts. It marks detection finished and resets the
 * detector held by the owning recorder. It stops audio capture and, if enabled, video recording,
 * then packs the buffered PCM into base64 WAV audio. Depending on the fragment's will type and
 * recognition count, it either hands the audio to a finish task or starts speech recognition;
 * later calls only log. The listener must be a FaceWillVideoRecorder.VadFinishHandler whose
 * owner's listener is a FaceWillFragment, because both are cast.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.asr.WillAsrRequest;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.AsyncExecutor;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.VideoCancelCallback;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.FaceWillFragment;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.FinishCallbackTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.HideWaveTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.ShowAsrWaitTipTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WavWriter;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WillVideoEncoder;

import java.io.ByteArrayOutputStream;

public class VolumeDetector {

    public long lastVoiceTime;

    public int state;

    public int silenceMs;

    public long startTime;

    public boolean voiceActive = true;

    public boolean recordingEnabled = true;

    public boolean recordingStarted = false;

    /**
     * Guards finishDetect so its work runs at most once per instance.
     */
    public boolean finished = false;

    /**
     * Keeps the volume passed to the first finishDetect call.
     */
    public int resultVolume = 0;

    public double threshold;

    public long timeoutMs;

    public long durationMs;

    public boolean playing;

    public VadFinishListener finishListener;

    public VolumeDetector(double threshold, long timeoutMs, long durationMs, boolean playing,
                          VadFinishListener finishListener) {
        this.threshold = threshold;
        this.timeoutMs = timeoutMs;
        this.durationMs = durationMs;
        this.playing = playing;
        this.finishListener = finishListener;
    }

    /**
     * An empty marker; finishDetect casts it to FaceWillVideoRecorder.VadFinishHandler, so no
     * other implementation works.
     */
    public interface VadFinishListener {
    }

    public void finishDetect(int volume) {
        if (!finished) {
            WLogger.i("VolumeDetector", "detect finish:" + volume);
            finished = true;
            resultVolume = volume;
            VadFinishListener listener = this.finishListener;
            // 结束检测，只要第一次，后面不需要了
            if (listener != null) {
                FaceWillVideoRecorder owner = ((FaceWillVideoRecorder.VadFinishHandler) listener).owner;
                // Resets the detector the recorder holds, which is marked finished too, with
                // silence, activity flag and state cleared.
                VolumeDetector detector = owner.volumeDetector;
                detector.finished = true;
                detector.silenceMs = 0;
                detector.voiceActive = true;
                detector.state = 0;
                FaceWillFragment fragment = (FaceWillFragment) owner.listener;
                WLogger.d("FaceWillFragment", "onVadFinished:" + volume);
                KycWaSDK.getInstance().trackCustomKVEvent(fragment.appContext, "willpage_record_answer_end", null, null);
                // Video stop runs asynchronously on the shared executor and only when the fragment
                // records video; audio capture is stopped below in every case.
                if (fragment.recordWillVideo) {
                    FaceWillVideoRecorder videoRecorder = fragment.audioRecorder;
                    WLogger.i("WbVideoAudioRecorder", "stopRecordVideo");
                    videoRecorder.recording = false;
                    AudioRecordTask stopTask = new AudioRecordTask(videoRecorder);
                    AsyncExecutor.executor.submit(stopTask);
                }
                FaceWillVideoRecorder recorder = fragment.audioRecorder;
                recorder.running = false;
                recorder.capturing = false;
                WillVideoEncoder encoder = recorder.videoEncoder;
                if (encoder != null) {
                    WLogger.i("WillVideoEncoder", "stopAudioRecord");
                    encoder.dataListener = null;
                    encoder.audioRecordStopped = true;
                }
                WavWriter wavWriter = recorder.buffer;
                String audio = "";
                if (wavWriter != null) {
                    ByteArrayOutputStream pcmStream = wavWriter.pcmBuffer;
                    // A null buffer leaves audio as "", which leads to error 41101 below.
                    if (pcmStream == null) {
                        WLogger.e("PcmAudioDataCallback", "fos already finished!");
                    } else {
                        byte[] pcmData = pcmStream.toByteArray();
                        int pcmLength = pcmData.length;
                        // WAV 头部长度为 44 字节
                        int totalLength = pcmLength + 44;
                        byte[] wavData = new byte[totalLength];
                        boolean headerOk = true;
                        // When the writer is not recording, the bare PCM is encoded without a header.
                        if (wavWriter.recording) {
                            try {
                                // pcmLength + 36 is the RIFF chunk size, the total length minus
                                // its first 8 bytes; 32000 equals 16000 samples × 1 channel × 2
                                // bytes per second.
                                byte[] header = wavWriter.createWavHeader(pcmLength, pcmLength + 36, 16000, 1, 32000);
                                System.arraycopy(header, 0, wavData, 0, header.length);
                                // The PCM is copied at header.length, so the array is filled
                                // exactly only when the header is 44 bytes long.
                                System.arraycopy(pcmData, 0, wavData, header.length, pcmData.length);
                            } catch (Exception e) {
                                e.printStackTrace();
                                headerOk = false;
                            }
                        } else {
                            // The preallocated array is replaced by the raw PCM, so no header is
                            // sent.
                            wavData = pcmData;
                        }
                        // A failed header leaves audio as "", and this path ends in 41101.
                        if (headerOk) {
                            audio = Base64.encodeToString(wavData, Base64.NO_WRAP);
                        }
                    }
                }
                // Also true when no header is added and the PCM is empty, because base64 of zero
                // bytes is "".
                if (TextUtils.isEmpty(audio)) {
                    WLogger.e("FaceWillFragment", "record failed!");
                    KycWaSDK.getInstance().trackCustomKVEvent(fragment.appContext, "willpage_record_answer_failed", null, null);
                    if (fragment.finishCallback != null) {
                        WbFaceInnerError faceInnerError = new WbFaceInnerError();
                        faceInnerError.domain = "WBFaceErrorDomainNativeProcess";
                        faceInnerError.code = "41101";
                        faceInnerError.desc = "音频录制中出错";
                        faceInnerError.reason = "音频录制中出错";
                        fragment.finishCallback.onNativeException(faceInnerError);
                    }
                    // Clearing the listener drops the reference; repeat calls are already stopped
                    // by finished.
                    finishListener = null;
                    return;
                }
                WLogger.d("FaceWillFragment", "audio len=" + audio.length());
                // Type "3" and the final attempt skip speech recognition and hand the audio
                // straight to the finish task. Other types run recognition until asrCurCount reaches
                // asrRetryCount.
                if ("3".equals(fragment.willType)) {
                    ThreadOperate.runOnUiThread(new HideWaveTask(fragment));
                    // The index sent with the audio is the current recognition count, e.g.
                    // asrCurCount 1 gives "1".
                    String answerIndex = String.valueOf(fragment.asrCurCount);
                    ThreadOperate.runOnUiThread(new FinishCallbackTask(fragment, "0", answerIndex, audio));
                } else if (fragment.asrCurCount < fragment.asrRetryCount) {
                    WLogger.d("FaceWillFragment", "startWillAsr");
                    ThreadOperate.runOnUiThread(new ShowAsrWaitTipTask(fragment));
                    WbWillFinishCallback finishCallback = fragment.finishCallback;
                    if (finishCallback != null) {
                        // onStartAnswer is sent before recognition starts, so listeners learn of
                        // the answer even if the request later fails.
                        finishCallback.onStartAnswer();
                    }
                    // The new request is stored on the fragment, and its result goes to a
                    // VideoCancelCallback carrying the same answer index.
                    String answerIndex = String.valueOf(fragment.asrCurCount);
                    (fragment.asrRequest = new WillAsrRequest(fragment.asrRequestRetryCount))
                            .startAsr(fragment.appContext, fragment.asrRequestTimeout, audio, answerIndex,
                                    new VideoCancelCallback(fragment, answerIndex));
                } else {
                    WLogger.d("FaceWillFragment", "last asr");
                    ThreadOperate.runOnUiThread(new HideWaveTask(fragment));
                    String answerIndex = String.valueOf(fragment.asrCurCount);
                    ThreadOperate.runOnUiThread(new FinishCallbackTask(fragment, "0", answerIndex, audio));
                }
                // Cleared only after the audio has been dispatched on either path.
                finishListener = null;
            }
        } else {
            // Any later call, e.g. from a second trigger, only logs.
            WLogger.w("VolumeDetector", "already finish detect!");
        }
    }
}
