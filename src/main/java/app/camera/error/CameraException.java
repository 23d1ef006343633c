package app.camera.error;

/**
 * Exception type for camera failures.
 */
public class CameraException extends Exception {
}
