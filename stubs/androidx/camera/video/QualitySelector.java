// Stand-in for androidx.camera.video.QualitySelector (CameraX, not served here): the quality a Recorder asks for.
package androidx.camera.video;

public final class QualitySelector {
    private QualitySelector() {
    }

    /**
     * Both arguments are ignored here, unlike CameraX.
     */
    public static QualitySelector from(Quality quality, FallbackStrategy fallbackStrategy) {
        return new QualitySelector();
    }
}
