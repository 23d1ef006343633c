package utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The microphone recorder of the auth screens: one recording at a time, 16 kHz mono 16-bit raw PCM
 * (no header) into <faceId>.pcm.
 */
public class AudioRecordUtil {
    public static final int SAMPLE_RATE = 16000;
    private static AudioRecord audioRecord;
    private static Thread writer;
    private static volatile boolean recording;

    /**
     * Starts recording and returns the file path, or "" when the microphone cannot be opened.
     */
    public static synchronized String startRecord(Context context, String faceId) {
        // Any earlier recording is finished first, so only one writer touches the microphone.
        stopRecord();
        String path = FileUtil.getFilePath(context, faceId + ".pcm");
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        FileOutputStream out;
        try {
            out = new FileOutputStream(path);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            audioRecord.startRecording();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            stopRecord();
            return "";
        }
        // The thread keeps its own reference, so stopRecord clearing the field cannot reach the
        // loop.
        AudioRecord record = audioRecord;
        recording = true;
        writer = new Thread(() -> {
            byte[] buffer = new byte[size];
            try {
                // recording is volatile, so the writer sees stopRecord's false; at 16 kHz 16-bit
                // mono the file grows by 32000 bytes a second.
                while (recording) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        writer.start();
        return path;
    }

    /**
     * Stops the recording, if any, once the file is complete.
     */
    public static synchronized void stopRecord() {
        recording = false;
        if (writer != null) {
            try {
                // Waits for the writer, so the file is closed and no read runs once the recorder
                // is released.
                writer.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            writer = null;
        }
        if (audioRecord != null) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
}
