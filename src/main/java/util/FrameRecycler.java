package util;

import android.hardware.Camera;

/**
 * Hands a preview buffer back to the camera once its frame is handled.
 */
public class FrameRecycler {
    public static Camera camera;

    public static void recycle(byte[] data) {
        // Read once, so camera becoming null after the check cannot reach the call.
        Camera current = camera;
        if (current != null && data != null) {
            current.addCallbackBuffer(data);
        }
    }
}
