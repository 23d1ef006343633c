package b5;

import android.hardware.Camera;

import app.camera.CameraHolder;
import i5.CameraUtil;

import java.util.List;

/**
 * Camera parameter facts, and the orientation a captured JPEG must be shown at.
 */
public final class ParameterHelper {

    /**
     * The rotation of a picture of the active camera: the JPEG's own EXIF orientation when it has
     * one, else the rotation the device held at deviceOrientation (-1: unknown) gives.
     */
    public static int computeExifOrientation(boolean front, int exifOrientation, int deviceOrientation) {
        Camera.CameraInfo info = CameraHolder.getInstance().getActiveCameraInfo();
        // An EXIF value of 0 counts as none; without active camera info the given value is
        // returned unchanged.
        if (exifOrientation != 0 || info == null) {
            return exifOrientation;
        }
        return CameraUtil.captureRotation(info, deviceOrientation);
    }

    public static List<String> getFlashModes(Camera.CameraInfo info, Camera.Parameters parameters) {
        return parameters.getSupportedFlashModes();
    }

    /** The flash mode to use when the preferred one is not supported; null when there is no flash. */
    public static String getFallbackFlashMode(Camera.CameraInfo info, Camera.Parameters parameters) {
        List<String> modes = getFlashModes(info, parameters);
        // Off is preferred; otherwise the first supported mode is used.
        return modes == null || modes.isEmpty() ? null
                : modes.contains(Camera.Parameters.FLASH_MODE_OFF) ? Camera.Parameters.FLASH_MODE_OFF : modes.get(0);
    }

    public static List<String> getFocusModes(Camera.Parameters parameters) {
        return parameters.getSupportedFocusModes();
    }
}
