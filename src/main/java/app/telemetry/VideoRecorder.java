/*
 * Records camera video with audio to an MP4 file through one shared wrapper around MediaRecorder.
 * Callers set the camera and output file, call prepare, then start, and later stop. prepare
 * unlocks the camera for the recorder, and release locks it again. Rates and bitrates come either
 * from fixed low-bitrate values or from a CamcorderProfile, and H.264 video and AAC audio encoders
 * follow.
 */
package app.telemetry;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;
import java.io.IOException;

public class VideoRecorder {
    public static VideoRecorder instance;
    public Camera camera;
    public boolean frontFacing;
    public File outputFile;
    public MediaRecorder recorder;

    /**
     * The static synchronized method and the inner block lock the same class monitor, so
     * concurrent callers share one instance built on first use.
     */
    public static synchronized VideoRecorder getInstance() {
        VideoRecorder videoRecorder;
        synchronized (VideoRecorder.class) {
            if (instance == null) {
                instance = new VideoRecorder();
            }
            videoRecorder = instance;
        }
        return videoRecorder;
    }

    public void setCamera(Camera camera, boolean frontFacing) {
        this.frontFacing = frontFacing;
        this.camera = camera;
    }

    public void setOutputFile(File file) {
        this.outputFile = file;
    }

    /**
     * Returns true only after the recorder prepares successfully; it returns false when no output
     * file is set, or when prepare throws, in which case release resets the recorder and relocks
     * the camera.
     */
    public boolean prepare(boolean useLowBitrate) {
        this.recorder = new MediaRecorder();
        // The camera is unlocked before setCamera so the recorder can take it over; release later
        // locks it back for the app.
        this.camera.unlock();
        this.recorder.setCamera(this.camera);
        if (this.frontFacing) {
            // The orientation hint rotates front-camera output 270 degrees and back-camera output
            // 90 degrees.
            this.recorder.setOrientationHint(270);
        } else {
            this.recorder.setOrientationHint(90);
        }
        // These devices mount the front camera rotated the other way
        if ((Build.MANUFACTURER.equalsIgnoreCase("motorola") && Build.MODEL.equalsIgnoreCase("Nexus 6")) || (Build.MANUFACTURER.equalsIgnoreCase("Huawei") && Build.MODEL.equalsIgnoreCase("Nexus 6P"))) {
            if (this.frontFacing) {
                this.recorder.setOrientationHint(90);
            }
        }
        // MediaRecorder needs sources before the output format, and the format before size, rates
        // and encoders; reordering these calls makes them throw.
        this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        try {
            this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            this.recorder.setVideoSize(640, 480);
            // Low-bitrate mode gives 640x480 at 30 fps, 640 kbps video and mono 64 kbps audio at
            // 44.1 kHz.
            if (useLowBitrate) {
                this.recorder.setVideoFrameRate(30);
                this.recorder.setAudioSamplingRate(44100);
                this.recorder.setAudioEncodingBitRate(64000);
                this.recorder.setAudioChannels(1);
                this.recorder.setVideoEncodingBitRate(640000);
            } else {
                CamcorderProfile profile = getCamcorderProfile();
                if (profile != null) {
                    this.recorder.setVideoEncodingBitRate(profile.videoBitRate);
                    this.recorder.setVideoFrameRate(profile.videoFrameRate);
                    this.recorder.setAudioSamplingRate(profile.audioSampleRate);
                    this.recorder.setAudioEncodingBitRate(profile.audioBitRate);
                    this.recorder.setAudioChannels(profile.audioChannels);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CamcorderProfile profile = getCamcorderProfile();
            if (profile != null) {
                this.recorder.setVideoEncodingBitRate(profile.videoBitRate);
                this.recorder.setVideoFrameRate(profile.videoFrameRate);
                this.recorder.setAudioSamplingRate(profile.audioSampleRate);
                this.recorder.setAudioEncodingBitRate(profile.audioBitRate);
                this.recorder.setAudioChannels(profile.audioChannels);
            }
        }
        // Without a profile, the bitrate and rates keep the recorder's defaults.
        this.recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        if (this.outputFile == null) {
            return false;
        }
        this.recorder.setOutputFile(this.outputFile.getPath());
        try {
            this.recorder.prepare();
            return true;
        } catch (IllegalStateException | IOException e2) {
            e2.printStackTrace();
            release();
            return false;
        }
    }

    // Back camera profile, preferring 480p, then 720p, then the lowest available
    public final CamcorderProfile getCamcorderProfile() {
        int quality;
        if (CamcorderProfile.hasProfile(1, CamcorderProfile.QUALITY_480P)) {
            quality = CamcorderProfile.QUALITY_480P;
        } else {
            quality = CamcorderProfile.QUALITY_720P;
            if (!CamcorderProfile.hasProfile(1, CamcorderProfile.QUALITY_720P)) {
                quality = CamcorderProfile.QUALITY_LOW;
                if (!CamcorderProfile.hasProfile(1, CamcorderProfile.QUALITY_LOW)) {
                    return null;
                }
            }
        }
        return CamcorderProfile.get(1, quality);
    }

    public void release() {
        MediaRecorder mediaRecorder = this.recorder;
        if (mediaRecorder != null) {
            // reset returns the recorder to idle before release; nulling the field turns a second
            // release into a no-op.
            mediaRecorder.reset();
            this.recorder.release();
            this.recorder = null;
            this.camera.lock();
        }
    }

    public void start() {
        MediaRecorder mediaRecorder = this.recorder;
        if (mediaRecorder != null) {
            // Does nothing when no recorder exists, either before prepare or after release.
            mediaRecorder.start();
        }
    }

    public void stop() {
        try {
            try {
                if (this.recorder != null) {
                    // stop throws a RuntimeException when no valid data was recorded, such as
                    // right after start; the unusable output file is then deleted.
                    this.recorder.stop();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                this.outputFile.delete();
            }
            // release runs and the camera reference is cleared whether stop succeeded or failed;
            // the outer catch keeps any later exception from reaching the caller.
            release();
            this.camera = null;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
