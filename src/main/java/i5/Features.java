package i5;

import android.os.Build;

/**
 * What the camera module uses on this platform level.
 */
public final class Features {
    /** Camera.setAutoFocusMoveCallback exists from API 16. */
    public static final boolean supportsFocusCallback = Build.VERSION.SDK_INT >= 16;
    /** The preview goes to the SurfaceView of CameraUi, not to a texture. */
    public static final boolean useTexturePreview = false;
    /** Camera.setFaceDetectionListener exists from API 14. */
    public static final boolean supportsFaceDetection = Build.VERSION.SDK_INT >= 14;
}
