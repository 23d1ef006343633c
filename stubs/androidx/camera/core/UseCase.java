// Stand-in for androidx.camera.core.UseCase (CameraX, not served here): what a camera can be bound to.
package androidx.camera.core;

public abstract class UseCase {
    /** Called by the camera for each frame it takes while this use case is bound. */
    public abstract void onFrame(android.graphics.Bitmap frame);
}
