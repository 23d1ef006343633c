package app.telemetry;

/**
 * Device checks for the detect camera.
 */
public class DeviceChecker {
    /**
     * The default camera is used on a device without a front camera.
     */
    public static boolean useDefaultCamera() {
        // True only when CameraUtils reports no front camera.
        return !CameraUtils.hasFrontCamera();
    }
}
