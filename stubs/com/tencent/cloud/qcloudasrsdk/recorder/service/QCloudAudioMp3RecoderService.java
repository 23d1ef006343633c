// Stand-in for the cloud speech SDK's recorder service (vendor SDK, served by no registry): a bound
// service that records 16 kHz mono PCM from the microphone into a file and tells its listener.
package com.tencent.cloud.qcloudasrsdk.recorder.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;

import java.io.FileOutputStream;
import java.io.IOException;

public class QCloudAudioMp3RecoderService extends Service {
    private final b_2 binder = new b_2();
    private c_2 listener;
    private volatile boolean recording;

    public interface c_2 {
        void onUpdate(double level, long timeMs);

        void onStartRecod();

        void onStopRecod(String path, String detail);

        void error(int code, String message);

        /** recording cancelled */
        void m();
    }

    public class b_2 extends Binder {
        public QCloudAudioMp3RecoderService a() {
            return QCloudAudioMp3RecoderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOnAudioStatusUpdateListener(c_2 listener) {
        this.listener = listener;
    }

    public void startRecord(final String path) {
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 8192);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            listener.error(1, "microphone unavailable");
            return;
        }
        recording = true;
        record.startRecording();
        listener.onStartRecod();
        new Thread(() -> {
            long start = System.currentTimeMillis();
            byte[] buffer = new byte[3200];
            try (FileOutputStream out = new FileOutputStream(path)) {
                while (recording) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        out.write(buffer, 0, read);
                        long sum = 0;
                        for (int i = 0; i + 1 < read; i += 2) {
                            sum += Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
                        }
                        listener.onUpdate(sum / (read / 2.0), System.currentTimeMillis() - start);
                    }
                }
                listener.onStopRecod(path, "");
            } catch (IOException e) {
                listener.error(2, e.toString());
            } finally {
                record.stop();
                record.release();
            }
        }, "QCloudAudioRecorder").start();
    }

    public void stopRecord() {
        recording = false;
    }
}
