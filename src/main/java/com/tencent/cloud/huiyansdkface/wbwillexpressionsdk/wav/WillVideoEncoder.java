package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

/**
 * The will check's capture engine: 16 kHz mono PCM from the microphone, handed to the data
 * listener, and the camera frames encoded to H.264 and muxed into the mp4.
 */
public class WillVideoEncoder {

    public enum TrackType { VideoType, AudioType }

    public interface LevelListener {
        void onAudioData(byte[] data, int length);
    }

    public class EncodedFrame {
        public byte[] data;
        public long timestamp;

        public EncodedFrame(long timestamp, byte[] data) {
            this.timestamp = timestamp;
            this.data = data;
        }
    }

    /** Frame width and height of the encoder. */
    public static int frameWidth;
    public static int frameHeight;

    public boolean enabled;
    public WbWillVideoEncodeFinishCallback videoCallback;
    public volatile LevelListener dataListener;
    public volatile boolean audioRecordStopped;
    public AudioRecord audioRecord;

    public volatile boolean videoEncoding;
    public volatile boolean noMoreFrames;
    public final Queue<EncodedFrame> videoFrameQueue = new ConcurrentLinkedQueue<>();
    public final Object latchLock = new Object();
    public CountDownLatch stopLatch;
    public MediaCodec videoEncoder;
    public MediaMuxer muxer;
    public int videoTrackIndex = -1;
    public boolean muxerReady;
    public int videoFrameCount;
    public long videoStartTime;
    public int frameRate;
    public byte[] yuvBuffer;
    public byte[] rotateBuffer;
    public byte[] convertBuffer;
    public File outputFile;
    public int colorFormat;

    public WillVideoEncoder(boolean enabled) {
        this(null, enabled);
    }

    public WillVideoEncoder(WbWillVideoEncodeFinishCallback videoCallback, boolean enabled) {
        this.videoCallback = videoCallback;
        this.enabled = enabled;
    }

    /** Starts the microphone once; PCM is read in 100 ms blocks on its own thread. */
    public synchronized boolean startAudioRecord(boolean withVideo, int sampleRate, int bufferSize, int maxFrames) {
        // A second call keeps the running recorder and ignores the new rate and sizes.
        if (audioRecord != null) {
            return true;
        }
        try {
            // The buffer is never smaller than the platform minimum for this rate and format.
            int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, bufferSize));
            record.startRecording();
            // startRecording can return without recording, so the state is checked and the
            // recorder released on failure.
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                record.release();
                return false;
            }
            audioRecord = record;
        } catch (Exception e) {
            WLogger.e("WillVideoEncoder", "startAudioRecord failed:" + e);
            return false;
        }
        // One block is 100 ms of 16-bit mono: at 16000 Hz, 16000 / 10 * 2 = 3200 bytes.
        final int blockSize = sampleRate / 10 * 2;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] block = new byte[blockSize];
                // Only audioRecordStopped ends the loop, and this thread then stops and releases
                // the recorder itself.
                while (!audioRecordStopped) {
                    int read = audioRecord.read(block, 0, blockSize);
                    // dataListener is read once into a local because it is volatile and may change
                    // between the check and the call.
                    LevelListener listener = dataListener;
                    if (read > 0 && listener != null) {
                        // The same block array is reused for every read, so a listener must copy
                        // any data it keeps.
                        listener.onAudioData(block, read);
                    }
                }
                audioRecord.stop();
                audioRecord.release();
            }
        }, "wbcfWillAudio").start();
        return true;
    }

    /** NV21 to the encoder's NV12 (colour format 21): the chroma pairs swap places. */
    public byte[] convertFrame(int width, int height, byte[] nv21) {
        // convertBuffer must hold width * height * 3 / 2 bytes; for 640x480 that is 460800, with
        // chroma from byte 307200.
        int ySize = width * height;
        System.arraycopy(nv21, 0, convertBuffer, 0, ySize);
        for (int i = ySize; i + 1 < ySize * 3 / 2; i += 2) {
            convertBuffer[i] = nv21[i + 1];
            convertBuffer[i + 1] = nv21[i];
        }
        // The shared buffer is returned and is overwritten by the next call.
        return convertBuffer;
    }

    /**
     * The track type is ignored; buffers always come from the video encoder.
     */
    public ByteBuffer inputBufferFor(TrackType type, int index) {
        return videoEncoder.getInputBuffer(index);
    }

    public ByteBuffer outputBufferFor(TrackType type, int index) {
        return videoEncoder.getOutputBuffer(index);
    }

    /**
     * The muxer starts right after its first track, and MediaMuxer rejects addTrack after start,
     * so only one track fits.
     */
    public void addTrack(TrackType type, MediaFormat format) {
        synchronized (muxer) {
            videoTrackIndex = muxer.addTrack(format);
            muxer.start();
        }
    }

    /** Ends the video; a normal stop (not a cancel) hands the mp4, or null if none was written, to the callback. */
    public void stopEncoding(boolean finished) {
        // written is taken before the fields are reset; the muxer was started only if a track was
        // added.
        noMoreFrames = true;
        boolean written = videoTrackIndex >= 0;
        try {
            if (videoEncoder != null) {
                videoEncoder.stop();
                videoEncoder.release();
            }
            if (muxer != null) {
                if (written) {
                    // Stopping a muxer that never started throws, so stop runs only when a track
                    // exists.
                    muxer.stop();
                }
                muxer.release();
            }
        } catch (Exception e) {
            WLogger.e("WillVideoEncoder", "stopEncoding:" + e);
            // Any failure while closing counts as nothing written, so the callback gets null.
            written = false;
        }
        videoEncoding = false;
        videoEncoder = null;
        muxer = null;
        videoTrackIndex = -1;
        // finished false means a cancel, and no callback is made.
        if (finished && videoCallback != null) {
            videoCallback.onVideoEncodeFinish(written ? outputFile.getAbsolutePath() : null);
        }
    }
}
