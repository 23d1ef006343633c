package app.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

import util.FrameRecycler;

/**
 * Front camera preview that hands every frame (NV21) to a DetectionCallback.
 */
public class CameraPreviewHandler implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface DetectionCallback {
        void onPreviewFrame(byte[] data, PreviewCamera camera, int cameraOrientation);
    }

    public interface PreviewCamera {
        Camera.Parameters getParameters();
    }

    public Camera camera;
    public Camera.Parameters parameters;
    public int orientation;
    public DetectionCallback callback;
    public SurfaceHolder holder;

    public CameraPreviewHandler(DetectionCallback callback) {
        this.callback = callback;
    }

    public void open(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Camera 0 is used when no front camera is found.
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        camera = Camera.open(cameraId);
        parameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Picks the largest 4:3 size no wider than 640, e.g. 640x480. width*3 == height*4
            // tests the ratio without division: 640*3 = 480*4 = 1920.
            if (size.width <= 640 && size.width * 3 == size.height * 4 && (best == null || size.width > best.width)) {
                best = size;
            }
        }
        // With no such size the camera keeps its default preview size.
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        // getRotation gives 0 to 3, so this is 0, 90, 180 or 270 degrees.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (Camera.getNumberOfCameras() > 0) {
            Camera.getCameraInfo(cameraId, info);
            // Front cameras are mirrored, so the sum is negated. Front sensor 270 at display 90
            // gives (360 - 0) % 360 = 0. Back sensor 90 at display 0 gives 90.
            orientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - (info.orientation + degrees) % 360) % 360
                    : (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(orientation);
        Camera.Size size = parameters.getPreviewSize();
        for (int i = 0; i < 3; i++) {
            // NV21 uses 12 bits a pixel, so 640x480 needs 640*480*3/2 = 460800 bytes. Frames are
            // delivered only while one of these buffers is queued.
            camera.addCallbackBuffer(new byte[size.width * size.height * 3 / 2]);
        }
        camera.setPreviewCallbackWithBuffer(this);
        // Cleared again in close before the camera is released.
        FrameRecycler.camera = camera;
        startPreview();
    }

    public void startPreview() {
        try {
            if (holder != null) {
                // Before a surface exists the preview starts with no display. surfaceCreated
                // attaches the surface and starts the preview again.
                camera.setPreviewDisplay(holder);
            }
            camera.startPreview();
        } catch (IOException e) {
            // A failed setPreviewDisplay is only logged, and in that case startPreview is not
            // reached.
            e.printStackTrace();
        }
    }

    public void close() {
        if (camera != null) {
            // The callback is detached before stopPreview and release, so no frame is delivered
            // for a released camera.
            FrameRecycler.camera = null;
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A new wrapper is made for every frame. It returns the parameters read at open, not the
        // camera's current ones.
        callback.onPreviewFrame(data, new PreviewCamera() {
            @Override
            public Camera.Parameters getParameters() {
                return parameters;
            }
        }, orientation);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }
}
