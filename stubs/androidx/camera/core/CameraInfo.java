// Stand-in for androidx.camera.core.CameraInfo (CameraX, not served here): which way a camera of the device faces.
package androidx.camera.core;

public interface CameraInfo {
    int getLensFacing();
}
