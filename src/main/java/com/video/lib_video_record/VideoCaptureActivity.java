package com.video.lib_video_record;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.SampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import org.fensadex.bdc.auths.LRCTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import util.JpegEncoder;

/**
 * Records the user on the front camera and the microphone into an mp4 (JPEG frames and 16 kHz mono
 * PCM). The record button starts and stops; subclasses get init() once the screen is up, then
 * onRecordComplete() (recordFileHelper has the file), onRecordFailed() (nothing recorded) or
 * onRecordError(message).
 */
public abstract class VideoCaptureActivity extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    public static final int SAMPLE_RATE = 16000;
    public static final int MAX_RECORD_MS = 15000;
    public static final int REQUEST_PERMISSIONS = 2;

    public RecordFileHelper recordFileHelper;
    public Camera camera;
    public SurfaceHolder holder;
    public AudioRecord audioRecord;
    public Thread audioThread;
    public volatile boolean recording;
    public ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    public List<byte[]> frames = new ArrayList<>();
    public List<Long> frameTimes = new ArrayList<>();
    public long startTime;
    public Button recordButton;
    public LRCTextView lrcView;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held as one instance so removeCallbacks cancels the same runnable that postDelayed queued.
     */
    public Runnable stopRunnable = this::stopRecord;

    public abstract void init();

    public abstract void onRecordComplete();

    public abstract void onRecordFailed();

    public abstract void onRecordError(String message);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_capture);
        recordFileHelper = new RecordFileHelper(new File(getCacheDir(), "video"));
        lrcView = findViewById(R.id.lrcTv);
        String sentence = getIntent().getStringExtra("sentence");
        // A missing sentence extra shows as empty text.
        lrcView.setLrc(sentence == null ? "" : sentence);
        ((SurfaceView) findViewById(R.id.sv_record)).getHolder().addCallback(this);
        recordButton = findViewById(R.id.btn_record);
        recordButton.setOnClickListener(v -> {
            if (recording) {
                stopRecord();
            } else {
                startRecord();
            }
        });
        // init runs before permissions are checked, so the camera may not be open yet.
        init();
        // If either permission is missing, both are requested and the camera opens only from the
        // result.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSIONS);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission reports an error and leaves the camera closed.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onRecordError(getString(R.string.video_permission_denied));
                return;
            }
        }
        openCamera();
    }

    public void openCamera() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int cameraId = 0;
            // The last front-facing camera found wins; with none, camera 0 is used.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                }
            }
            camera = Camera.open(cameraId);
            camera.setPreviewCallback(this);
            // The surface may not exist yet; surfaceCreated attaches it later.
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            onRecordError(e.toString());
        }
    }

    public void startRecord() {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096) * 2);
        // The constructor reports failure through its state, not an exception.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            onRecordError(getString(R.string.video_microphone_error));
            return;
        }
        // Earlier data is cleared before recording is set, so one recording never mixes with the
        // last.
        pcm.reset();
        frames.clear();
        frameTimes.clear();
        startTime = System.currentTimeMillis();
        recording = true;
        audioRecord.startRecording();
        audioThread = new Thread(() -> {
            // 4096 bytes is 2048 samples, 128 ms at 16 kHz.
            byte[] buffer = new byte[4096];
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    // stopRecord reads pcm from another thread, and this thread may still write if
                    // the join times out.
                    synchronized (pcm) {
                        pcm.write(buffer, 0, read);
                    }
                }
            }
        }, "VideoCaptureAudio");
        audioThread.start();
        recordButton.setText(R.string.video_record_stop);
        // Recording stops on its own after 15 seconds.
        handler.postDelayed(stopRunnable, MAX_RECORD_MS);
    }

    public void stopRecord() {
        // Both the button and the timer call this, so a second call does nothing.
        if (!recording) {
            return;
        }
        handler.removeCallbacks(stopRunnable);
        recording = false;
        try {
            // Waits at most one second; the thread exits once its current read returns.
            audioThread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        recordButton.setText(R.string.video_record_start);
        byte[] sound;
        synchronized (pcm) {
            sound = pcm.toByteArray();
        }
        // Without a frame or any sound, no file is written and onRecordFailed is called.
        if (frames.isEmpty() || sound.length == 0) {
            onRecordFailed();
            return;
        }
        try {
            writeMp4(sound, recordFileHelper.newVideoFile());
        } catch (IOException e) {
            onRecordError(e.toString());
            return;
        }
        onRecordComplete();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long now = System.currentTimeMillis();
        // At most one frame per 100 ms is kept, about 10 per second; the first frame is always
        // taken.
        if (!recording || (!frameTimes.isEmpty() && now - frameTimes.get(frameTimes.size() - 1) < 100)) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        frames.add(JpegEncoder.encode(data, size.width, size.height, 80));
        frameTimes.add(now);
        // Progress is elapsed time over 15 s, capped at 1; 7500 ms gives 0.5.
        lrcView.setPercent(Math.min(1f, (now - startTime) / (float) MAX_RECORD_MS));
    }

    /**
     * JPEG video track ("jpeg", ms time scale) and PCM sound track ("sowt", 16 kHz mono 16-bit).
     */
    public void writeMp4(byte[] sound, File file) throws IOException {
        // Reads the live preview size, so the camera must still be open and every frame must have
        // this size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        VisualSampleEntry video = new VisualSampleEntry("jpeg");
        video.setWidth(size.width);
        video.setHeight(size.height);
        video.setDepth(24);
        video.setFrameCount(1);
        video.setHorizresolution(72);
        video.setVertresolution(72);
        List<Sample> videoSamples = new ArrayList<>();
        long[] videoDurations = new long[frames.size()];
        for (int i = 0; i < frames.size(); i++) {
            videoSamples.add(new SampleImpl(ByteBuffer.wrap(frames.get(i))));
            // Each frame lasts until the next one's time in ms; the last gets 100. Times 0, 100,
            // 230 give 100, 130, 100.
            videoDurations[i] = i + 1 < frames.size() ? frameTimes.get(i + 1) - frameTimes.get(i) : 100;
        }
        AudioSampleEntry audio = new AudioSampleEntry("sowt");
        audio.setChannelCount(1);
        audio.setSampleSize(16);
        audio.setSampleRate(SAMPLE_RATE);
        List<Sample> audioSamples = new ArrayList<>();
        List<Long> audioDurations = new ArrayList<>();
        // Sound goes in 2048-byte samples of 1024 frames; 5000 bytes gives durations 1024, 1024,
        // 452.
        for (int offset = 0; offset < sound.length; offset += 2048) {
            int length = Math.min(2048, sound.length - offset);
            // slice makes each sample start at position 0 and cover only its own chunk.
            audioSamples.add(new SampleImpl(ByteBuffer.wrap(sound, offset, length).slice()));
            audioDurations.add((long) length / 2);
        }
        Movie movie = new Movie();
        // Video timescale 1000 makes durations milliseconds; sound uses 16000, so its durations
        // count samples.
        movie.addTrack(new MediaTrack("video", "vide", video, 1000, size.width, size.height, videoSamples, videoDurations));
        movie.addTrack(new MediaTrack("sound", "soun", audio, SAMPLE_RATE, 0, 0, audioSamples,
                audioDurations.stream().mapToLong(Long::longValue).toArray()));
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream out = new FileOutputStream(file)) {
            container.writeContainer(out.getChannel());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so openCamera can attach the preview if the camera opens after the surface.
        this.holder = holder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                onRecordError(e.toString());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    @Override
    protected void onDestroy() {
        // Ends the audio loop and any pending auto-stop; the preview callback is cleared before
        // the camera is released.
        recording = false;
        handler.removeCallbacks(stopRunnable);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }

    /**
     * Where the recording goes.
     */
    public static class RecordFileHelper {
        public File dir;
        public File videoFile;

        public RecordFileHelper(File dir) {
            this.dir = dir;
        }

        /**
         * Each call replaces videoFile with a new file named after the current milliseconds.
         */
        public File newVideoFile() {
            dir.mkdirs();
            videoFile = new File(dir, System.currentTimeMillis() + ".mp4");
            return videoFile;
        }

        public File getVideoFile() {
            return videoFile;
        }

        /**
         * Valid only after newVideoFile has been called.
         */
        public String getVideoPath() {
            return videoFile.getAbsolutePath();
        }
    }

    /**
     * A track of whole samples with one sample entry.
     */
    public static class MediaTrack extends AbstractTrack {
        public final String handler;
        public final SampleDescriptionBox description = new SampleDescriptionBox();
        public final TrackMetaData metaData = new TrackMetaData();
        public final List<Sample> samples;
        public final long[] durations;

        /**
         * durations needs one entry per sample, in units of timescale.
         */
        public MediaTrack(String name, String handler, SampleEntry entry, long timescale, int width, int height,
                          List<Sample> samples, long[] durations) {
            super(name);
            this.handler = handler;
            this.samples = samples;
            this.durations = durations;
            description.addBox(entry);
            metaData.setTimescale(timescale);
            metaData.setWidth(width);
            metaData.setHeight(height);
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return description;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return metaData;
        }

        @Override
        public String getHandler() {
            return handler;
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        /**
         * Holds no open resources, so there is nothing to close.
         */
        @Override
        public void close() {
        }
    }
}
