// Stand-in for androidx.camera.video.FallbackStrategy (CameraX, not served here): which quality to take instead.
package androidx.camera.video;

public final class FallbackStrategy {
    private FallbackStrategy() {
    }

    public static FallbackStrategy higherQualityOrLowerThan(Quality quality) {
        // The quality is ignored here, unlike CameraX.
        return new FallbackStrategy();
    }
}
