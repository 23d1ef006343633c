/*
 * Opens the camera and starts its preview on the controller's surface, then moves to
 * PreviewDelayState. If any step throws, the camera is released and CameraErrorState is entered
 * with code 1. The preview size read after the preview starts is kept in previewSize and reported
 * by run on the main handler.
 */
package app.camera.detect;

import android.hardware.Camera;

import app.telemetry.CameraManager2;
import app.telemetry.DeviceChecker;
import mvp.BasePresenter;

public class CameraPreviewState extends BaseDetectState {

    public Camera.Size previewSize;

    public CameraPreviewState(BasePresenter presenter) {
        super(presenter);
    }

    @Override
    public void start() {
        try {
            if(DeviceChecker.useDefaultCamera()) {
                CameraManager2.getInstance().openCamera(false);
            }
            else {
                CameraManager2.getInstance().openCamera(true);
            }
            CameraManager2.getInstance().togglePreview(getDetectController().getSurfaceView().getHolder(), getDetectController().getSurfaceView()
                    .getWidth(), getDetectController().getSurfaceView().getHeight(), getDetectController().getCameraId(), true);

            // Stays null until this line runs, and run reports whatever value it holds at that
            // moment.
            previewSize = CameraManager2.getInstance().getPreviewSize();
            getDetectController().transitionTo(new PreviewDelayState(this));
        } catch (Exception e) {
            e.printStackTrace();
            // Closed here: stop keeps the camera while detecting, and the error state never closes it.
            CameraManager2.getInstance().release();
            getDetectController().transitionTo(new CameraErrorState(1, this));
        }
    }

    @Override
    public void stop() {
        // During a normal hand-over detecting is still true, so the camera stays open for the next
        // state; once stopDetect has cleared the flag, leaving this state closes the camera.
        if (!getDetectController().isDetecting()) {
            CameraManager2.getInstance().release();
        }
    }

    @Override
    public void run() {
        getDetectController().getListener().onPreviewSize(previewSize);
    }

}
