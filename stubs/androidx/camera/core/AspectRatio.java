// Stand-in for androidx.camera.core.AspectRatio (CameraX, not served here): the ratio constant its callers pass.
package androidx.camera.core;

public final class AspectRatio {
    public static final int RATIO_4_3 = 0;

    private AspectRatio() {
    }
}
