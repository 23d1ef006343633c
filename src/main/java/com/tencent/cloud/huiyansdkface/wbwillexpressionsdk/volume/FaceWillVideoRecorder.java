package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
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

    public VideoParams config = new VideoParams();
    public boolean capturing;
    public volatile boolean running;
    public boolean recording;
    public VolumeDetector state;

    public WavWriter buffer;
    public EncodeEvents session;
    public WillVideoEncoder videoEncoder;

    public String outputPath;

    public VolumeDetector.VadFinishListener bufferCallback = new VolumeDetector.VadFinishListener() {
    };

    public WillVideoEncoder.LevelListener encoderListener = new WillVideoEncoder.LevelListener() {
    };

    /**
     * Deletes the contents of a directory but leaves the directory itself; a null listing, as for
     * a plain file, returns at once.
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
        running = false;

        WavWriter wavWriter = buffer;
        if (wavWriter != null) {
            ByteArrayOutputStream outputStream = wavWriter.outputStream;
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                wavWriter.outputStream = null;
            }
            buffer = null;
        }

        VolumeDetector detector = state;
        if (detector != null) {
            detector.stopped = true;
            detector.silentFrames = 0;
            detector.waitingForVoice = true;
            detector.voiceFrames = 0;
        }

        WillVideoEncoder encoder = videoEncoder;
        if (encoder != null) {
            WLogger.i("WillVideoEncoder", "stopAudioRecord");
            encoder.audioRecorder = null;
            encoder.audioRecordStopped = true;
            // recording is cleared before submitting, so a second cancel does not queue another
            // stop.
            if (recording) {
                recording = false;
                AsyncExecutor.singleVideoEncodeThreadExecutor
                        .submit(new Runnable() {
                            @Override
                            public void run() {
                                WLogger.d("WbVideoAudioRecorder", "cancelRecord singleVideoEncodeThreadExecutor run");
                                // Reads the field when the task runs, not the local taken above.
                                videoEncoder.stopEncoding(false);
                            }
                        });
            } else {
                WLogger.d("WbVideoAudioRecorder", "isRecordingVideo false,no more stop video encode");
            }
        } else {
            WLogger.d("WbVideoAudioRecorder", "cancelRecord video Encoder =null");
        }
        // The executor must be a ThreadPoolExecutor for this cast.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncExecutor.singleVideoEncodeThreadExecutor;
        int activeCount = executor.getActiveCount();
        long taskCount = executor.getTaskCount();
        long completedTaskCount = executor.getCompletedTaskCount();
        // Pending work is total minus completed minus active, e.g. 5 - 3 - 1 = 1 task still
        // queued.
        WLogger.d(AsyncExecutor.TAG,
                "taskCount=" + taskCount + ",competed=" + completedTaskCount + ",active=" + activeCount
                        + ",tasksTodo=" + (taskCount - completedTaskCount - activeCount));
    }
}
