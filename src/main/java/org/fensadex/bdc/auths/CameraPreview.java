package org.fensadex.bdc.auths;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Front-camera preview on Camera2. Each frame also goes to a JPEG ImageReader, whose listener is
 * told with the reader and its size; the listener acquires and closes the image itself.
 * startRecording records video and microphone sound to the path given to openCamera, and
 * closeCamera finishes that file.
 */
public class CameraPreview extends SurfaceView {

    public interface OnDataChangeListener {
        void onImageData(ImageReader reader, int width, int height);
    }

    /**
     * Used for both the JPEG reader and the video, so frames and recording share 640x480.
     */
    public static final int FRAME_WIDTH = 640;
    public static final int FRAME_HEIGHT = 480;

    public OnDataChangeListener listener;
    public String videoPath;
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    public ImageReader imageReader;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public MediaRecorder recorder;
    public boolean recording;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void openCamera(Activity activity, String videoPath) {
        this.videoPath = videoPath;
        // Camera callbacks, frames and session setup all run on this thread, not the UI thread.
        cameraThread = new HandlerThread("CameraPreview");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        // At most 2 images are held; the listener must close each one or no further frames can be
        // acquired.
        imageReader = ImageReader.newInstance(FRAME_WIDTH, FRAME_HEIGHT, ImageFormat.JPEG, 2);
        imageReader.setOnImageAvailableListener(reader -> {
            if (listener != null) {
                // Called on the camera thread.
                listener.onImageData(reader, reader.getWidth(), reader.getHeight());
            }
        }, cameraHandler);
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // Only the first front camera; with none, nothing opens and no callback fires.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    // The caller must already hold the camera permission, or this throws
                    // SecurityException.
                    manager.openCamera(id, stateCallback, cameraHandler);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            // The session starts as soon as the device opens; the preview surface joins only if it
            // is valid by then.
            startSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // The device is unusable after this; clearing it makes startSession do nothing.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    /** One session feeds the preview, the frame reader and, while recording, the video recorder. */
    public void startSession() {
        if (cameraDevice == null) {
            return;
        }
        // The session is rebuilt, not extended, to add the recorder surface.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        try {
            List<Surface> surfaces = new ArrayList<>();
            Surface previewSurface = getHolder().getSurface();
            // Without a valid preview surface the session feeds only the reader and recorder.
            if (previewSurface != null && previewSurface.isValid()) {
                surfaces.add(previewSurface);
            }
            surfaces.add(imageReader.getSurface());
            if (recorder != null) {
                surfaces.add(recorder.getSurface());
            }
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(
                    recorder != null ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
            for (Surface surface : surfaces) {
                builder.addTarget(surface);
            }
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        // No capture callback; frames only reach the target surfaces.
                        session.setRepeatingRequest(builder.build(), null, cameraHandler);
                        // The recorder starts only once its surface is in a configured session;
                        // recording keeps it from starting twice.
                        if (recorder != null && !recording) {
                            recorder.start();
                            recording = true;
                        }
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    // Nothing is retried or reported on failure.
                    session.close();
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // Surface source: the capture session feeds recorder.getSurface().
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // Path given to openCamera, so that must be called first.
        recorder.setOutputFile(videoPath);
        recorder.setVideoEncodingBitRate(2 * 1000 * 1000);
        recorder.setVideoFrameRate(30);
        recorder.setVideoSize(FRAME_WIDTH, FRAME_HEIGHT);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Only a rotation hint in the file; frames are stored as captured.
        recorder.setOrientationHint(270);
        try {
            // MediaRecorder requires this order: sources, output format, then file, size and
            // encoders, all before prepare.
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return;
        }
        // Rebuilt on the camera thread so the session now includes the recorder surface.
        cameraHandler.post(this::startSession);
    }

    public void closeCamera() {
        // Order: session, recorder, device, reader, then thread.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (recorder != null) {
            if (recording) {
                try {
                    // stop throws when no data was recorded; the file may then be unusable.
                    recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                recording = false;
            }
            recorder.release();
            recorder = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (cameraThread != null) {
            // Queued callbacks finish before the thread ends.
            cameraThread.quitSafely();
            cameraThread = null;
        }
    }
}
