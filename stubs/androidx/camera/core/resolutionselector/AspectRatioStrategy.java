// Stand-in for androidx.camera.core.resolutionselector.AspectRatioStrategy (CameraX, not served here).
package androidx.camera.core.resolutionselector;

public final class AspectRatioStrategy {
    public static final int FALLBACK_RULE_AUTO = 1;

    /**
     * Both arguments are dropped, unlike in CameraX.
     */
    public AspectRatioStrategy(int preferredAspectRatio, int fallbackRule) {
    }
}
