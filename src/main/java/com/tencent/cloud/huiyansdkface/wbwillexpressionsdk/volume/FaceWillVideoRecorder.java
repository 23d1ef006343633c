/*
 * Holds the shared state for one answer recording: the encoding parameters, the WAV PCM buffer,
 * the volume detector, the video encoder and the flags that the encode tasks read. While running
 * is set, encoderListener receives each audio chunk from the encoder. It appends the chunk to the
 * WAV buffer, shifts the fragment's wave view and drives the detector from waiting for voice, to
 * speaking, to finished. cancelRecord clears the flags and the PCM buffer, resets the detector and
 * detaches the encoder's data listener. It then queues a non-final stop of the video encoder if a
 * recording was active.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume;

import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.ClearErrorTipTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.FaceWillFragment;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.MuteCountDownTimer;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.SpeakLoudTipTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.WillRecordCallback;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.widget.WaveView;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.AsyncExecutor;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.EncodeEvents;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.VideoParams;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WavWriter;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WillVideoEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

public class FaceWillVideoRecorder {

    /**
     * Parameters that VideoEncodeTask reads for the audio sample rate, buffer size, frame size,
     * frame rate and bitrate.
     */
    public VideoParams config = new VideoParams();
    public boolean capturing;
    /**
     * Volatile because cancelRecord clears it while encoderListener may be reading it on the audio
     * thread; once false, incoming chunks are ignored.
     */
    public volatile boolean running;
    /**
     * RecordTask returns at once while this is false; cancelRecord clears it before queuing the
     * encoder stop.
     */
    public boolean recording;
    public VolumeDetector volumeDetector;

    /**
     * Its pcmBuffer collects the raw answer audio; cancelRecord closes the buffer and sets this
     * field to null.
     */
    public WavWriter buffer;
    public EncodeEvents session;
    public WillVideoEncoder videoEncoder;

    /**
     * VideoEncodeTask deletes any file at this path and has the MediaMuxer write the MP4 there.
     */
    public String outputPath;

    /**
     * Must be a FaceWillFragment, because encoderListener casts it to one in order to reach the
     * wave view and the tip tasks.
     */
    public WillRecordCallback listener;

    public VolumeDetector.VadFinishListener vadFinishListener = new VadFinishHandler(this);

    public static class VadFinishHandler implements VolumeDetector.VadFinishListener {
        public final FaceWillVideoRecorder owner;

        public VadFinishHandler(FaceWillVideoRecorder owner) {
            this.owner = owner;
        }
    }

    /**
     * Only sets the recording flag that RecordTask and cancelRecord check.
     */
    public static void finishRecord(FaceWillVideoRecorder recorder, boolean recording) {
        recorder.recording = recording;
    }

    /**
     * The answer's level analysis: keeps the PCM for the answer WAV, moves the wave, waits for
     * voice under the mute timer, and ends the answer after muteWaitTime of silence or at its
     * timeout (both counted in audio time).
     */
    public WillVideoEncoder.LevelListener encoderListener = new WillVideoEncoder.LevelListener() {
        @Override
        public void onAudioData(byte[] data, int length) {
            VolumeDetector detector = volumeDetector;
            WavWriter wavWriter = buffer;
            // Chunks are dropped after cancelRecord, once the detector has finished, or when there
            // is no WAV writer.
            if (!running || detector == null || detector.finished || wavWriter == null) {
                return;
            }
            // The PCM stream is created on the first accepted chunk, because cancelRecord sets it
            // to null.
            if (wavWriter.pcmBuffer == null) {
                wavWriter.pcmBuffer = new ByteArrayOutputStream();
            }
            wavWriter.pcmBuffer.write(data, 0, length);
            double sum = 0;
            // Reads little-endian 16-bit samples; the loop condition skips a trailing odd byte, so
            // a 5-byte chunk yields two samples.
            for (int i = 0; i + 1 < length; i += 2) {
                int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
                sum += sample * sample;
            }
            // Takes the mean square over the samples and scales it by 10·log10: samples all at
            // 1000 give about 60, and silence gives 0; max(1, …) avoids division by zero for
            // chunks shorter than two bytes.
            int volume = (int) (10 * Math.log10(1 + sum / Math.max(1, length / 2)));
            final FaceWillFragment fragment = (FaceWillFragment) listener;
            WaveView waveView = fragment.waveView;
            synchronized (waveView) {
                // Drops the oldest bar at the tail and pushes the new one at the head; a volume of
                // 60 with defaultMaxHeight 90 gives 60·90/90 = 60, and the result is clamped to
                // 1..defaultMaxHeight.
                waveView.heights.removeLast();
                waveView.heights.addFirst(Math.max(1, Math.min(waveView.defaultMaxHeight, volume * waveView.defaultMaxHeight / 90)));
            }
            waveView.postInvalidate();
            // Any loud chunk resets the silence count; only the first one moves state from 0 to 1
            // and, on the UI thread, cancels the mute countdown and clears the error tip.
            if (volume >= detector.threshold) {
                detector.silenceMs = 0;
                if (detector.state == 0) {
                    detector.state = 1;
                    ThreadOperate.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment.muteCountDown != null) {
                                fragment.muteCountDown.cancel();
                                fragment.muteCountDown = null;
                            }
                            new ClearErrorTipTask(fragment).run();
                        }
                    });
                }
            } else if (detector.state == 0) {
                // While no voice has come yet, only the first quiet chunk shows the speak-louder
                // tip and starts a mute countdown of durationMs; recordingStarted blocks repeats.
                if (!detector.recordingStarted) {
                    detector.recordingStarted = true;
                    ThreadOperate.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new SpeakLoudTipTask(fragment).run();
                            fragment.muteCountDown = new MuteCountDownTimer(fragment, detector.durationMs, detector.durationMs).start();
                        }
                    });
                }
            } else {
                // Silence is counted only after voice, at 32 bytes per millisecond, so a 3200-byte
                // quiet chunk adds 100.
                detector.silenceMs += length / 32;
            }
            // The answer ends only in state 1, either after durationMs of continuous silence or
            // when the whole buffer reaches timeoutMs; with timeoutMs 10000 that happens at 320000
            // bytes.
            if (detector.state == 1 && (detector.silenceMs >= detector.durationMs
                    || wavWriter.pcmBuffer.size() / 32 >= detector.timeoutMs)) {
                detector.finishDetect(volume);
            }
        }
    };

    /**
     * Deletes what a directory holds and empties each subdirectory before deleting it, but does
     * not delete the given directory; a null from listFiles (a plain file or an I/O error) ends
     * the call.
     */
    public final void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteRecursively(child);
            } else if (!child.exists()) {
                continue;
            }

            try {
                child.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 取消录制及编码
     */
    public void cancelRecord() {
        WLogger.i("WbVideoAudioRecorder", "cancelRecord");
        capturing = false;
        // Clearing running first makes encoderListener drop any chunk that arrives during the rest
        // of the teardown.
        running = false;

        WavWriter wavWriter = buffer;
        if (wavWriter != null) {
            ByteArrayOutputStream outputStream = wavWriter.pcmBuffer;
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                wavWriter.pcmBuffer = null;
            }
            buffer = null;
        }

        VolumeDetector detector = volumeDetector;
        if (detector != null) {
            // Marks the detector finished, which also stops encoderListener, and returns it to the
            // waiting state with no silence counted.
            detector.finished = true;
            detector.silenceMs = 0;
            detector.voiceActive = true;
            detector.state = 0;
        }

        WillVideoEncoder encoder = videoEncoder;
        if (encoder != null) {
            WLogger.i("WillVideoEncoder", "stopAudioRecord");
            // Detaches the data listener and flags audio capture as stopped before the video
            // encoder is stopped.
            encoder.dataListener = null;
            encoder.audioRecordStopped = true;
            // The stop is queued only if a recording was active; clearing the flag first also
            // makes any later RecordTask return at once.
            if (recording) {
                recording = false;
                AsyncExecutor.executor
                        .submit(new Runnable() {
                            @Override
                            public void run() {
                                WLogger.d("WbVideoAudioRecorder", "cancelRecord singleVideoEncodeThreadExecutor run");
                                videoEncoder.stopEncoding(false);
                            }
                        });
            } else {
                WLogger.d("WbVideoAudioRecorder", "isRecordingVideo false,no more stop video encode");
            }
        } else {
            WLogger.d("WbVideoAudioRecorder", "cancelRecord video Encoder =null");
        }
        // The cast assumes the shared executor is a ThreadPoolExecutor; tasksTodo is taskCount
        // minus completed minus active, so 10, 7 and 1 log 2.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncExecutor.executor;
        int activeCount = executor.getActiveCount();
        long taskCount = executor.getTaskCount();
        long completedTaskCount = executor.getCompletedTaskCount();
        WLogger.d(AsyncExecutor.tag,
                "taskCount=" + taskCount + ",competed=" + completedTaskCount + ",active=" + activeCount
                        + ",tasksTodo=" + (taskCount - completedTaskCount - activeCount));
    }
}
