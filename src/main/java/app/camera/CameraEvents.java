package app.camera;

import android.graphics.Rect;
import android.view.View;

/**
 * What the camera UI tells the controller, and asks of it.
 */
public interface CameraEvents {
    boolean isImageCaptureIntent();

    boolean isFromCosModule();

    int getCameraState();

    void onPreviewUIReady();

    void onPreviewSurfaceChanged(View view, int width, int height);

    void onSurfaceDestroyed();

    void onPreviewSizeChanged(int width, int height);

    void onPreviewRectChanged(Rect previewRect);

    void onDisplayRotationChanged();

    void onCaptureDone();

    void onCaptureRetake();

    void onCancel();

    /**
     * The int returned goes back to the UI in answer to the zoom value it passed.
     */
    int onZoomChanged(int zoomValue);

    void onCameraSwitchRequested(int cameraId);

    void onIdle();

    void onIdleEnd();
}
